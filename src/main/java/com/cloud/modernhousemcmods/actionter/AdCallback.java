package com.cloud.modernhousemcmods.actionter;

/**
 * Whether a banner ad loaded.
 */
public interface AdCallback {
    void onAdLoaded();

    void onAdFailed();
}
