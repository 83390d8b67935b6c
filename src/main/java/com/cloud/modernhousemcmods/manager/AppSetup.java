package com.cloud.modernhousemcmods.manager;

import android.content.Context;

import com.cloud.modernhousemcmods.net.RequestTask;

import core.common.app.net.RequestCallback;

/**
 * Start-up steps: prepare opens the ad network, init fetches the ad settings (RequestTask 2).
 */
public class AppSetup {

    public static void prepare(Context context) {
        com.cloud.modernhousemcmods.actionter.ActionManager.init(context);
    }

    public static void init(Context context) {
        new RequestTask(new RequestCallback(), 2, context).execute();
    }
}
