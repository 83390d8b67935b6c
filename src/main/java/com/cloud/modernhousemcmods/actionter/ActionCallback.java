package com.cloud.modernhousemcmods.actionter;

/**
 * The end of an action; a caller overrides only what it needs.
 */
public class ActionCallback {
    public void onComplete() {
    }

    public void onFailed() {
    }
}
