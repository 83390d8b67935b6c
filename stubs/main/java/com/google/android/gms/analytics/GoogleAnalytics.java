/*
 * Stand-in for Google Analytics (play-services-analytics), whose 17.0.0 classes are not served
 * and whose 8.4.0 clashes with the basement that play-services-tasks needs. Only the members the
 * app calls; trackers log each hit they are sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void dispatchLocalHits() {
        Log.d(Tracker.TAG, "dispatchLocalHits");
    }
}
