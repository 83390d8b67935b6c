package com.cloud.modernhousemcmods.ads;

/**
 * The end of a full-screen ad: closed by the user, or not shown.
 */
public interface AdListener {
    void onAdClosed();

    void onAdFailed();
}
