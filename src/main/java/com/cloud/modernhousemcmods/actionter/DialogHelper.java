/*
 * Builds and shows AlertDialogs whose buttons call back into a DialogCallback.
 */
package com.cloud.modernhousemcmods.actionter;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Two-button dialogs that tell the callback which button was tapped.
 */
public class DialogHelper {

    /**
     * The dialog is shown at once, so the activity must be able to show windows; the callback must
     * be non-null because each button calls it directly.
     */
    public static void showDialog(Activity activity, String positive, String negative, String title, String message, final DialogCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> callback.onPositive())
                .setNegativeButton(negative, (dialog, which) -> callback.onNegative())
                .show();
    }

    public static void showIapDialog(Activity activity, DialogCallback callback) {
        // The positive button is the premium purchase and the negative one the ad-supported
        // download.
        showDialog(activity, "Buy premium", "Free with ad", "Premium download",
                "Buy premium to download without ads, or watch an ad to download for free.", callback);
    }
}
