/*
 * Shares one manager, set by init, that lazily creates a Google Analytics tracker for each
 * TrackerName and caches it. getInstance returns null until init has run. getTracker is
 * synchronized, so two threads asking at once still get the same tracker.
 */
package com.cloud.modernhousemcmods.manager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Keeps one Google Analytics tracker per name.
 */
public class AnalyticsManager {
    /**
     * The constant's name, "APP", is the string passed to newTracker.
     */
    public enum TrackerName {
        APP
    }

    private static AnalyticsManager instance;
    private final Context context;
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    private AnalyticsManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        // Calling init again replaces the manager and drops the trackers cached in the old one.
        instance = new AnalyticsManager(context.getApplicationContext());
    }

    public static synchronized AnalyticsManager getInstance() {
        return instance;
    }

    public synchronized Tracker getTracker(TrackerName name) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            // GoogleAnalytics.newTracker takes a tracking id string; here that id is the enum
            // name.
            tracker = GoogleAnalytics.getInstance(context).newTracker(name.name());
            trackers.put(name, tracker);
        }
        return tracker;
    }
}
