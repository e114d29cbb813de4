/*
 * Sets up app-wide state when the process starts, then hands out analytics trackers on demand.
 * AppSystem is initialized first, since the image loader's default display options are read from
 * it; FontManager follows.
 */
package com.velvarix;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velvarix.views.FontManager;

import java.util.HashMap;

/**
 * The application: sets up AppSystem, the image loader and the fonts, and keeps one analytics
 * tracker per name.
 */
public class Velvarix extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();

        AppSystem.initInstance(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(AppSystem.inst().options)
                .build());
        FontManager.init(this);
    }

    /**
     * Synchronized so that two threads cannot both create a tracker for one name. The first call
     * for a name creates its tracker, and later calls return the same one.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID"));
        }
        return mTrackers.get(trackerId);
    }
}
