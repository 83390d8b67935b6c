package com.cloud.modernhousemcmods.installer;

import android.content.Context;

/**
 * Hands the application context to the installer package's singletons.
 */
public class Initializer {
    public static void init(Context context) {
        ModInstaller.instance = new ModInstaller(context.getApplicationContext());
        EventLogger.instance = new EventLogger(context.getApplicationContext());
    }
}
