package com.cloud.modernhousemcmods.actionter;

import android.app.Activity;

import app.http.ApiClient;

/**
 * Gates for opening an addon and downloading its files: both need the network of the attached
 * activity.
 */
public class ActionChecker {
    private static Activity activity;
    private static boolean passed;

    public static void attach(Activity host) {
        activity = host;
    }

    public static boolean canOpenItem() {
        return activity != null && ApiClient.isNetworkAvailable(activity);
    }

    public static boolean canDownload() {
        return canOpenItem();
    }

    public static void check(Activity host) {
        attach(host);
        passed = canDownload();
    }

    public static boolean isPassed() {
        return passed;
    }
}
