package com.cloud.modernhousemcmods.actionter;

/**
 * Which button of a dialog was tapped.
 */
public interface DialogCallback {
    void onPositive();

    void onNegative();
}
