package com.cloud.modernhousemcmods.updatecontent;

import android.content.Context;

/**
 * Stops the screen receivers that the application registered.
 */
public class ContentUpdater {
    public static void stop(Context context) {
        for (USBEventReceiver receiver : USBEventReceiver.registered) {
            context.getApplicationContext().unregisterReceiver(receiver);
        }
        USBEventReceiver.registered.clear();
    }
}
