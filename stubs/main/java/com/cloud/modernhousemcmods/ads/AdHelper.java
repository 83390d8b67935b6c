/*
 * Stand-in for the ad network behind the app's banner and full-screen ads, which can't be had
 * here: no ad is ever loaded or shown, and each callback hears so at once.
 */
package com.cloud.modernhousemcmods.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.cloud.modernhousemcmods.actionter.AdCallback;

public class AdHelper {

    public static void loadAd(Activity activity, LinearLayout container, int position, AdCallback callback) {
        callback.onAdFailed();
    }

    public static void showAd(Activity activity, AdListener listener) {
        listener.onAdFailed();
    }
}
