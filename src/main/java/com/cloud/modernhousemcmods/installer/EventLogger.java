/*
 * Sends named analytics events to Firebase, building each event name from the given name, the app
 * name string and the suffix "105"; for example "isAPK" becomes "isAPK" + app name + "105".
 */
package com.cloud.modernhousemcmods.installer;

import android.content.Context;
import android.os.Bundle;

import com.cloud.modernhousemcmods.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {

    Context context;
    public static EventLogger instance;

    public EventLogger(Context c) {
        context = c;
    }

    public static EventLogger getInstance(Context c){
        if (instance == null){
            instance = new EventLogger(c);
        }
        return instance;
    }

    public void logEvent(String eventName){
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent(eventName+ context.getResources().getString(R.string.app_name) +"105", bundle);
    }
}
