package com.cloud.modernhousemcmods.manager;

import android.content.Context;

import com.cloud.modernhousemcmods.ads.NetworkStatus;

/**
 * Whether paid downloads are switched on: the stored ad settings name an in-app subscription or
 * product mode.
 */
public class AppSettings {
    private final Context context;

    private AppSettings(Context context) {
        this.context = context;
    }

    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    public boolean isEnabled() {
        NetworkStatus status = NetworkStatus.getInstance(context);
        return status.isIapMode() || status.isProductMode();
    }
}
