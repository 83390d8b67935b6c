/*
 * Logs debug and error messages under the single tag "App".
 */
package app.util;

import android.util.Log;

/**
 * Log shortcuts under one tag.
 */
public class Logger {
    private static final String TAG = "App";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
