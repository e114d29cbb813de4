package com.velvarix;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.velvarix.fragments.MainFragment;
import com.velvarix.fragments.SettingsFragment;

/**
 * Shows the splash screen while a full NetworkLoader download runs, then opens the login or main
 * screen. Each failed run shows the no-connection text and retries after five seconds until one
 * succeeds. onDestroy cancels the running task and any pending retry.
 */
public class SplashActivity extends AppCompatActivity implements NetworkLoader.OnDownloadCompleteListener {
    /**
     * Holds the newest task; each retry replaces it, so isCancelled and cancel act on the latest
     * run.
     */
    private NetworkLoader.DownloadXmlTask downloadXmlTask;
    private TextView noConnectionText;
    /**
     * Created on the main thread, so retries run downloadData there.
     */
    private Handler retryHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        noConnectionText = (TextView)findViewById(R.id.splash_layout).findViewById(R.id.no_connection_text);

        downloadData();

        Intent incomingIntent = getIntent();
        if (incomingIntent != null) {
            // Messages passed in the "pushMessage" extra are shown in a dialog over the splash
            // screen.
            String pushMessage = incomingIntent.getStringExtra("pushMessage");
            if (pushMessage != null) {
                showMessage(pushMessage);
            }
        }
    }

    private void showMessage(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Sports Club")
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .create();
        dialog.show();
    }

    @Override
    public void onDownloadCompleted(boolean result) {
        // A cancelled task counts as a failure even if data arrived.
        AppSystem.inst().loaded = result && !downloadXmlTask.isCancelled();

        if (AppSystem.inst().loaded) {
            noConnectionText.setVisibility(View.INVISIBLE);
            AppSystem app = AppSystem.inst();
            if (app.currentFragment != null) {
                try {
                    ((MainFragment)app.currentFragment).onDownloadCompleted(true);
                } catch (Exception e) {

                }
            }

            hideSplash();

            boolean calendar = AppSystem.GetOption(this, SettingsFragment.CALENDAR_SETTING);
            // After each successful load, calendar events are added or removed to match the stored
            // setting.
            app.calendarManager.addCalendarEvents(calendar ? CalendarManager.ADD_ALL_MODE : CalendarManager.REMOVE_ALL_MODE);
        } else {
            noConnectionText.setVisibility(View.VISIBLE);
            // Retry the download after a delay
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadData();
                }
            }, 5000);
        }
    }

    private void downloadData() {
        downloadXmlTask = AppSystem.inst().networkLoader.
                new DownloadXmlTask(NetworkLoader.DOWNLOAD_ALL, this);
        downloadXmlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void hideSplash() {
        boolean showLogin = false;

        int oldVersionCode = AppSystem.GetIntOption(this, AppSystem.VERSION_KEY);
        int versionCode = 33;

        boolean loginShowed = AppSystem.GetOption(this, AppSystem.LOGIN_KEY);
        // The login screen appears when the login flag is unset or the stored version differs from
        // versionCode. For example, a stored 32 leads to login, stores 33 and clears the flag.
        if (!loginShowed || versionCode != oldVersionCode) {
            showLogin = true;
        }

        if (showLogin) {
            AppSystem.SetIntOption(this, AppSystem.VERSION_KEY, versionCode);
            AppSystem.SetOption(this, AppSystem.LOGIN_KEY, false);
        }

        if (!showLogin) {
            // A registration id is requested only when going straight to the main screen.
            AppSystem.getRegId(getApplicationContext());
        }

        Intent i = new Intent(getBaseContext(), (showLogin) ? LoginActivity.class : MainActivity.class);
        startActivity(i);
        // Finishing keeps the splash screen out of the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (downloadXmlTask != null)
            downloadXmlTask.cancel(true);
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
