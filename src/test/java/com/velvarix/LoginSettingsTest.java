/*
 * Covers LoginActivity and the LoginFragment reused from settings. The tests check how the form
 * gates its button and filters the date, what choices are stored through the AppSystem option
 * getters and setters, and which consents are posted to the server, read back with tokens.
 * Settings checks are stored, and the club-only check filters the schedule. With the calendar
 * option on, club matches are written to CalendarProvider, registered as the calendar content
 * provider, and removed when the option is switched off. fill and screen let the same form steps
 * run in the activity and in the fragment.
 */
package com.velvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.velvarix.fragments.LoginFragment;
import com.velvarix.fragments.SettingsFragment;
import com.velvarix.stubs.AndroidHost;
import com.velvarix.stubs.CalendarProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Login and consents, push registration, settings and calendar sync.
 */
public class LoginSettingsTest extends AppTestBase {

    /**
     * The posted fields after fill with "120598": sex w for the woman radio, birthdate 1998-05-12
     * read from dd MM yy, the first three consents "1", notifications not forbidden, and betting
     * "0".
     */
    private static final String CONSENTS = "\"sex\": \"w\", \"birthdate\": \"1998-05-12\", \"statutes_accepted\": \"1\","
            + " \"statutes_data_processing\": \"1\", \"statutes_push_notifications\": \"1\","
            + " \"statutes_notifications_forbidden\": \"0\", \"statutes_betting\": \"0\"";

    /**
     * Each click toggles a control, so running fill twice on one form would untick the consents
     * again.
     */
    private static void fill(View form, String date) {
        ((EditText) form.findViewById(R.id.date_text)).setText(date);
        form.findViewById(R.id.radio_woman).performClick();
        form.findViewById(R.id.accept_1).performClick();
        form.findViewById(R.id.accept_2).performClick();
        form.findViewById(R.id.accept_3).performClick();
    }

    /**
     * Re-read on each use because the current fragment changes after every menu switch or back
     * press.
     */
    private static View screen() {
        return AppSystem.inst().currentFragment.getView();
    }

    @Test
    public void loginStoresTheChoicesPostsTheConsentsAndOpensMain() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login.findViewById(android.R.id.content), "120598");
        login.findViewById(R.id.button_login).performClick();

        // Login starts MainActivity, stores the login flag and keeps the birthdate exactly as
        // typed.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppSystem.GetOption(app, AppSystem.LOGIN_KEY));
        assertEquals("120598", AppSystem.GetStringOption(app, AppSystem.BIRTH_KEY));
        idle(() -> tokens().contains(CONSENTS));
    }

    @Test
    public void withoutLoginClearsTheChoicesAndPostsNothingButTheToken() throws Exception {
        AppSystem.SetStringOption(app, AppSystem.BIRTH_KEY, "120598");
        AppSystem.SetOption(app, AppSystem.ACCEPTED_KEY, true);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form is prefilled with the stored birthdate.
        assertEquals("120598", ((EditText) login.findViewById(R.id.date_text)).getText().toString());
        login.findViewById(R.id.button_without_login).performClick();

        // Skipping login finishes the activity and clears the stored birthdate. The post then
        // carries an empty sex and birthdate, zero consents and notifications forbidden "1".
        assertTrue(login.isFinishing());
        assertEquals("", AppSystem.GetStringOption(app, AppSystem.BIRTH_KEY));
        idle(() -> tokens().contains("\"sex\": \"\", \"birthdate\": \"\", \"statutes_accepted\": \"0\","
                + " \"statutes_data_processing\": \"0\", \"statutes_push_notifications\": \"0\","
                + " \"statutes_notifications_forbidden\": \"1\""));
    }

    @Test
    public void loginNeedsConsentsOneToThreeASexAndSixDigits() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.button_login);
        // The button starts disabled, stays disabled with five digits, is enabled by the sixth,
        // and is disabled again when accept_3 is unticked.
        assertFalse(button.isEnabled());
        fill(login.findViewById(android.R.id.content), "12059");
        assertFalse(button.isEnabled());
        ((EditText) login.findViewById(R.id.date_text)).append("8");
        assertTrue(button.isEnabled());
        login.findViewById(R.id.accept_3).performClick();
        assertFalse(button.isEnabled());
    }

    @Test
    public void dateFieldDropsTheDigitThatMakesAnImpossibleDate() {
        EditText date = (EditText) Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.date_text);
        // Each pair is typed digits and the expected text; a digit is dropped when it cannot start
        // or continue a valid ddMMyy date. "4" leaves nothing, "32" loses the 2, "3102" drops the
        // 2 because February has no 31st, and "3104" drops the 4 because April has 30 days. "2902"
        // is kept, and a seventh digit is refused.
        String[][] typed = {{"4", ""}, {"00", "0"}, {"32", "3"}, {"312", "31"}, {"3102", "310"}, {"3104", "310"},
                {"2902", "2902"}, {"3112999", "311299"}};
        for (String[] c : typed) {
            date.setText("");
            for (char digit : c[0].toCharArray())
                date.append(String.valueOf(digit));
            assertEquals(c[0], c[1], date.getText().toString());
        }
    }

    @Test
    public void consentLinkOpensInTheBrowser() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spanned text = (Spanned) ((TextView) login.findViewById(R.id.accept_text_1)).getText();
        // Clicks the first link span in the first consent text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(null);
        assertEquals(Uri.parse("http://club.example/regulamin"), shadowOf(login).getNextStartedActivity().getData());
    }

    @Test
    public void settingsKeepTheirChecksAndClubOnlyFiltersTheSchedule() throws Exception {
        MainActivity main = open(MainActivity.SETTINGS);
        screen().findViewById(R.id.wifi_check).performClick();
        screen().findViewById(R.id.velvarix_only_check).performClick();
        assertTrue(AppSystem.GetOption(app, SettingsFragment.WIFI_SETTING));
        assertTrue(AppSystem.GetOption(app, SettingsFragment.VELVARIX_ONLY_SETTING));
        // Only the two clicked checks are stored as true; the calendar option stays false.
        assertFalse(AppSystem.GetOption(app, SettingsFragment.CALENDAR_SETTING));

        main.onMenuSelected(MainActivity.SCHEDULE);
        idle();
        // With club-only on, the schedule has 3 rows, against 6 in the unfiltered schedule of
        // MainActivityTest.
        assertEquals(3, ((StickyListHeadersListView) screen().findViewById(R.id.list_view)).getAdapter().getCount());

        main.onBackPressed();
        idle();
        // Back returns to settings, whose checks are rebuilt from the stored options.
        assertTrue(((CheckedTextView) screen().findViewById(R.id.wifi_check)).isChecked());
        assertTrue(((CheckedTextView) screen().findViewById(R.id.velvarix_only_check)).isChecked());
        assertFalse(((CheckedTextView) screen().findViewById(R.id.calendar_check)).isChecked());
    }

    @Test
    public void statusRowOpensLoginInSettingsModeWhoseButtonsStoreAndReturn() throws Exception {
        MainActivity main = open(MainActivity.SETTINGS);
        Fragment settings = AppSystem.inst().currentFragment;
        screen().findViewById(R.id.update_status_view).performClick();
        idle();
        assertTrue(AppSystem.inst().currentFragment instanceof LoginFragment);
        // In settings mode, the login toolbar is gone.
        assertEquals(View.GONE, screen().findViewById(R.id.login_toolbar).getVisibility());

        fill(screen(), "120598");
        screen().findViewById(R.id.button_update_data).performClick();
        idle();
        // update_data stores the form and returns to the very same settings fragment instance,
        // then posts the consents.
        assertSame(settings, AppSystem.inst().currentFragment);
        idle(() -> tokens().contains(CONSENTS));

        screen().findViewById(R.id.update_status_view).performClick();
        idle();
        screen().findViewById(R.id.button_clear_data).performClick();
        idle();
        assertSame(settings, AppSystem.inst().currentFragment);
        // clear_data sets the notifications-forbidden option and posts that flag as "1".
        assertTrue(AppSystem.GetOption(main, AppSystem.NOTIFICATIONS_FORBIDDEN_KEY));
        idle(() -> tokens().contains("\"statutes_notifications_forbidden\": \"1\""));
    }

    private int events() {
        // Counts every row in the provider's events table; try-with-resources closes the cursor.
        try (Cursor cursor = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void calendarGetsTheFutureClubMatchesAfterLoadingAndLosesThemWhenSwitchedOff() throws Exception {
        // The calendar provider, its permissions and the calendar option must all be in place
        // before launch for the sync to write events.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        AppSystem.SetOption(app, SettingsFragment.CALENDAR_SETTING, true);
        AndroidHost.next(AndroidHost.launch());
        // Two events match the future club matches in the sample schedules.
        idle(() -> events() == 2);
        try (Cursor reminders = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                new String[] {CalendarContract.Reminders.MINUTES}, null, null, null)) {
            assertTrue(reminders.moveToFirst());
            // The reminder is set 24 × 60 = 1440 minutes, one day, before each match.
            assertEquals(24 * 60, reminders.getInt(0));
        }

        MainActivity main = open(MainActivity.SETTINGS);
        // Events are polled for after leaving settings: unticking removes both, and ticking again
        // brings both back.
        screen().findViewById(R.id.calendar_check).performClick();
        main.onBackPressed();
        idle(() -> events() == 0);

        main.onMenuSelected(MainActivity.SETTINGS);
        idle();
        screen().findViewById(R.id.calendar_check).performClick();
        main.onBackPressed();
        idle(() -> events() == 2);
    }
}
