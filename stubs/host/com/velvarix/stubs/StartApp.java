/*
 * The app's start on this machine, as Android would run it: the club server stand-in serves the
 * sample data, the device calendar stand-in is registered with its permissions granted, then the
 * manifest's launcher activity is started, its download runs to the end and the activity it asks
 * for is started in turn. A new user logs in on the login screen, which opens the start page. Each
 * screen is written as a PNG under target/screens.
 *
 * Run: mvn test -Dtest=StartApp (not part of the plain test run).
 */
package com.velvarix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.CalendarContract;
import android.widget.EditText;

import com.velvarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        File data = new File("target/start-data");
        data.mkdirs();
        AndroidHost.copy(new File("stubs/data"), data);
        AndroidHost.serve(data);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        Activity activity = AndroidHost.launch();
        shoot(activity, "1-splash.png");
        activity = AndroidHost.next(activity);
        if (activity.findViewById(R.id.button_login) != null) {
            AndroidHost.settle(500);
            shoot(activity, "2-login.png");
            ((EditText) activity.findViewById(R.id.date_text)).setText("120598");
            activity.findViewById(R.id.radio_woman).performClick();
            activity.findViewById(R.id.accept_1).performClick();
            activity.findViewById(R.id.accept_2).performClick();
            activity.findViewById(R.id.accept_3).performClick();
            activity.findViewById(R.id.button_login).performClick();
            activity = AndroidHost.next(activity);
        }
        AndroidHost.settle(2000);
        shoot(activity, "3-start.png");
    }

    private static void shoot(Activity activity, String name) throws Exception {
        AndroidHost.screenshot(activity, new File(SCREENS, name));
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ": " + new File(SCREENS, name));
    }
}
