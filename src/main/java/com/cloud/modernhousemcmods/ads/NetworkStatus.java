package com.cloud.modernhousemcmods.ads;

import android.content.Context;

import app.util.PrefsHelper;

import org.json.JSONObject;

/**
 * The download modes of the ad-settings answer, kept in the preferences: APK, in-app
 * subscription, in-app product and ads, with the APK's link and app id that AppPrefs reads.
 */
public class NetworkStatus {
    private static final String[] MODES = {"is_apk", "is_iap", "is_product", "is_ads"};
    private final Context context;

    private NetworkStatus(Context context) {
        this.context = context;
    }

    public static NetworkStatus getInstance(Context context) {
        return new NetworkStatus(context);
    }

    public static void storeInfo(JSONObject info, Context context) {
        for (String mode : MODES) {
            PrefsHelper.putValue(mode, info.optBoolean(mode, false), context);
        }
        PrefsHelper.putValue("link_apk", info.optString("link_apk", ""), context);
        PrefsHelper.putValue("id_app_apk", info.optString("id_app_apk", ""), context);
    }

    public boolean isApkMode() {
        return PrefsHelper.getBoolean("is_apk", context);
    }

    public boolean isIapMode() {
        return PrefsHelper.getBoolean("is_iap", context);
    }

    public boolean isProductMode() {
        return PrefsHelper.getBoolean("is_product", context);
    }

    public boolean isAdEnabled() {
        return PrefsHelper.getBoolean("is_ads", context);
    }
}
