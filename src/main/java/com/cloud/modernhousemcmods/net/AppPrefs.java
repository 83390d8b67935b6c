/*
 * Wraps PrefsHelper with fixed key strings so the package can store and read ad unit IDs, cached
 * JSON feeds, device and network identity, flags and timestamps. Each setter and getter is an
 * independent static call, and they share only the underlying preference store. NetSupport writes
 * ad settings, feeds and the IP here, and reads the device ID and IP back when it builds request
 * bodies. Timestamp setters record the current epoch milliseconds, and the time checks compare
 * those values with now. Direct getString reads pass an empty default.
 */
package com.cloud.modernhousemcmods.net;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import app.util.PrefsHelper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Calendar;
import java.util.Random;

public class AppPrefs {
    /**
     * These are public key names for the three cached feed bodies. They are non-final statics, so
     * reassigning one changes where that feed is written and read.
     */
    public static String dataCategories = "data_categories";
    public static String dataMaps = "data_maps";
    public static String dataMods = "data_mods";
    private static String timeStartLinkKey = "timeStartLink";
    private static String timeUpdateTokenKey = "timeUpdateToken";

    /**
     * Splits the stored '#'-separated banner list and returns the entry at position, or a random
     * entry when position is past the end. For example, 'a#b#c' with position 1 gives b, and with
     * position 5 gives one of a, b or c. An empty stored list splits to a single empty string, so
     * position 0 returns empty text.
     */
    public static String pickBannerAdmobId(Context context, int position) {
        String listAds = PrefsHelper.getString("banner_admob_list", context, "");
        String[] arrIdBanner = listAds.split("#");
        try {
            if (position >= arrIdBanner.length) {
                Random rand = new Random();
                int randomNum = rand.nextInt(arrIdBanner.length);
                return arrIdBanner[randomNum];
            }
        } catch (Exception e) {
            // A list made only of separators, such as '#', splits to an empty array. Then
            // nextInt(0) throws, and this branch returns empty text.
            return "";
        }
        return arrIdBanner[position];
    }

    public static void setCountryContent(Context context, String data) {
        PrefsHelper.putValue("is_country_content", data, context);
    }

    public static void setDataCategories(String data, Context context) {
        PrefsHelper.putValue(dataCategories, data, context);
    }

    public static void setClearMode(boolean data, Context context) {
        PrefsHelper.putValue("clear_mode", data, context);
    }

    // true when no token update was stored yet or the last one is at least 10 seconds old
    public static boolean isTokenStale(Context context) {
        if (!PrefsHelper.contains(timeUpdateTokenKey, context)) {
            return true;
        }

        // Both times are cut to whole seconds before subtracting, so the gap can read longer than
        // it is. A stored 1000999 ms and a now of 1010000 ms give 1010 - 1000 = 10, which passes
        // after about 9.0 s.
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        long then = getTimeUpdateToken(context) / 1000;
        long diffTime = now - then;

        return diffTime >= 10;
    }

    /**
     * Returns true when no link start time is stored. Otherwise it returns true only once time
     * seconds have passed since setTimeStartLink. With time 30 the wait is 30000 ms, so a start
     * stored 25000 ms ago gives false.
     */
    public static boolean canShowLink(Context context, long time) {
        if (!PrefsHelper.contains(timeStartLinkKey, context)) {
            return true;
        }

        long now = Calendar.getInstance().getTimeInMillis();
        long then = PrefsHelper.getLong(timeStartLinkKey, context, Calendar.getInstance().getTimeInMillis());
        long differ = time * 1000;
        long diffTime = now - then;
        Log.d("SonLv", "checkShowLink: " + diffTime + "/" + differ);
        return diffTime >= differ;
    }

    public static void setCountrySub(Context context, String data) {
        PrefsHelper.putValue("is_country_sub", data, context);
    }


    public static void setDataMaps(String data, Context context) {
        PrefsHelper.putValue(dataMaps, data, context);
    }

    public static void setGuide(boolean data, Context context) {
        PrefsHelper.putValue("is_guide", data, context);
    }

    public static boolean isClearMode(Context context) {
        return PrefsHelper.getBoolean("clear_mode", context);
    }

    public static String getCountrySub(Context context) {
        return PrefsHelper.getString("is_country_sub", context, "");
    }

    public static void setAppIdAdmob(Context context, String data) {
        PrefsHelper.putValue("app_id_admob", data, context);
    }

    public static void setDataMods(String data, Context context) {
        PrefsHelper.putValue(dataMods, data, context);
    }

    public static String getDataCategories(Context context) {
        return PrefsHelper.getStringWithFallback(dataCategories, context);
    }

    public static void setAppIdFan(Context context, String data) {
        PrefsHelper.putValue("app_id_fan", data, context);
    }

    public static String getDataMaps(Context context) {
        return PrefsHelper.getStringWithFallback(dataMaps, context);
    }

    public static void setBannerAdmobList(Context context, String data) {
        PrefsHelper.putValue("banner_admob_list", data, context);
    }

    public static String getDataMods(Context context) {
        return PrefsHelper.getStringWithFallback(dataMods, context);
    }

    public static void setBannerFan(Context context, String data) {
        PrefsHelper.putValue("banner_fan", data, context);
    }

    public static String getAppApkId(Context context) {
        return PrefsHelper.getString("id_app_apk", context, "");
    }

    public static void setFullAdmob(Context context, String data) {
        PrefsHelper.putValue("full_admob", data, context);
    }

    public static String getFullAdmob(Context context) {
        return PrefsHelper.getString("full_admob", context, "");
    }

    public static void setFullFan(Context context, String data) {
        PrefsHelper.putValue("full_fan", data, context);
    }

    public static String getVideoAdmob(Context context) {
        return PrefsHelper.getString("video_admob", context, "");
    }
    public static void setVideoAdmob(Context context, String data) {
        PrefsHelper.putValue("video_admob", data, context);
    }

    /**
     * Returns the cached ID once one is stored. On the first call it takes the advertising ID, and
     * keeps the secure Android ID if that lookup throws. If the chosen value is empty it uses
     * 'imei-' plus the current milliseconds. The result is then stored.
     */
    public static String getDeviceId(Context context) {
        String storedId = PrefsHelper.getString("androidId", context, "");
        if (!storedId.isEmpty()) {
            return storedId;
        }

        String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        try {
            // The advertising ID lookup throws when called on the main thread, so on that thread
            // this path keeps the secure ID.
            deviceId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Log.d("SonLv", "getImeiException: " + e.getMessage());
        }

        if (deviceId.isEmpty()) {
            deviceId = "imei-" + Calendar.getInstance().getTimeInMillis();
        }

        // Storing the ID keeps it stable across calls, because the timestamp fallback would
        // produce a different value each time.
        PrefsHelper.putValue("androidId", deviceId, context);
        Log.d("SonLv", "getImei: " + deviceId);
        return deviceId;
    }

    public static void setVideoFan(Context context, String data) {
        PrefsHelper.putValue("video_fan", data, context);
    }

    public static String getIpAddress(Context context) {
        return PrefsHelper.getString("ip_address", context, "");
    }

    public static void setIpAddress(Context context, String data) {
        PrefsHelper.putValue("ip_address", data, context);
    }

    public static void setRequestId(Context context, String data) {
        PrefsHelper.putValue("request_id", data, context);
    }

    public static boolean isGuide(Context context) {
        return PrefsHelper.getBoolean("is_guide", context);
    }

    public static String getLinkApk(Context context) {
        return PrefsHelper.getString("link_apk", context, "");
    }

    public static void setToken(Context context, String data) {
        PrefsHelper.putValue("token", data, context);
    }

    public static String getRequestId(Context context) {
        return PrefsHelper.getString("request_id", context, "");
    }

    /**
     * With no stored value the default is the current time, so an unset show time reads as now.
     */
    public static long getTimeShowLink(Context context) {
        return PrefsHelper.getLong("timeShowLink", context, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * isTokenStale checks that the key exists first, so this current-time default matters only for
     * direct calls.
     */
    public static long getTimeUpdateToken(Context context) {
        return PrefsHelper.getLong(timeUpdateTokenKey, context, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Records now in epoch milliseconds; canShowLink measures its wait from this value.
     */
    public static void setTimeStartLink(Context context) {
        PrefsHelper.putValue(timeStartLinkKey, Calendar.getInstance().getTimeInMillis(), context);
    }

    public static void setTimeShowLink(Context context) {
        PrefsHelper.putValue("timeShowLink", Calendar.getInstance().getTimeInMillis(), context);
    }

    /**
     * Records now, so isTokenStale reports false for roughly the next 10 seconds.
     */
    public static void setTimeUpdateToken(Context context) {
        PrefsHelper.putValue(timeUpdateTokenKey, Calendar.getInstance().getTimeInMillis(), context);
    }
}
