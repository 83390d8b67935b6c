/*
 * Stand-in for the ad network's start-up, which can't be had here: it is never ready and
 * starts nothing.
 */
package com.cloud.modernhousemcmods.actionter;

import android.content.Context;

public class ActionManager {

    public static void init(Context context) {
    }

    public static boolean isReady() {
        return false;
    }

    public static void start() {
    }
}
