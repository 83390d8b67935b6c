/*
 * Static shortcuts over the app's default SharedPreferences; each call fetches the preferences for
 * the context it is given.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {
    public static long getLong(String key, Context context, Long def) {
        // def is unboxed for getLong, so it must not be null.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, def);
    }

    public static String getString(String key, Context context, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }

    public static void putValue(String key, Object value, Context context) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Only String, Long, Integer, Boolean and Float values are written. Any other type, or
        // null, commits an editor with no change.
        if (value instanceof String) {
            sp.putString(key, (String) value);
        }
        if (value instanceof Long) {
            sp.putLong(key, (Long) value);
        }
        if (value instanceof Integer) {
            sp.putInt(key, (Integer) value);
        }
        if (value instanceof Boolean) {
            sp.putBoolean(key, (Boolean) value);
        }
        if (value instanceof Float) {
            sp.putFloat(key, (Float) value);
        }
        // commit writes synchronously and blocks the calling thread until the store has been
        // saved.
        sp.commit();
    }

    public static boolean contains(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public static boolean getBoolean(String key, Context context) {
        // A missing key reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static String getStringWithFallback(String key, Context context) {
        // A missing key returns this fixed text rather than null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "get reference fall");
    }
}
