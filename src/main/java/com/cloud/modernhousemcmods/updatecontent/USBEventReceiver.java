package com.cloud.modernhousemcmods.updatecontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.PrefsHelper;

import com.cloud.modernhousemcmods.net.AppPrefs;
import com.cloud.modernhousemcmods.net.RequestTask;

import core.common.app.net.RequestCallback;

import java.util.ArrayList;

/**
 * On screen-on, sends the saved push token again (RequestTask 4) once the last send is stale.
 * Every instance is listed so that ContentUpdater.stop can unregister it.
 */
public class USBEventReceiver extends BroadcastReceiver {
    static final ArrayList<USBEventReceiver> registered = new ArrayList<>();

    public USBEventReceiver() {
        registered.add(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || !AppPrefs.isTokenStale(context)) {
            return;
        }
        RequestTask task = new RequestTask(new RequestCallback(), 4, context);
        task.addParam("token", PrefsHelper.getString("token", context, ""));
        task.execute();
        AppPrefs.setTimeUpdateToken(context);
    }
}
