package com.cloud.modernhousemcmods;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;

import c.b.a.a.a.b_2;
import c.d.a.b.c_2;

import com.cloud.modernhousemcmods.actionter.ActionCallback;
import com.cloud.modernhousemcmods.net.AppPrefs;
import com.cloud.modernhousemcmods.net.RequestTask;
import com.cloud.modernhousemcmods.installer.Initializer;
import com.cloud.modernhousemcmods.manager.AnalyticsManager;
import com.cloud.modernhousemcmods.manager.AppSettings;
import com.cloud.modernhousemcmods.manager.AppSetup;
import com.cloud.modernhousemcmods.service.ServiceStarter;
import com.cloud.modernhousemcmods.updatecontent.USBEventReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.e_2;
import com.google.android.gms.analytics.g_2;
import com.google.firebase.messaging.FirebaseMessaging;

import core.common.app.net.RequestCallback;
import core.common.app.util.PrefsUtil;

/**
 * Process-wide application object. instance is assigned near the end of onCreate.
 */
public class MyApplication extends Application {


    /**
     * Returns null until onCreate reaches its assignment, so anything started earlier in onCreate
     * must not rely on it.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }
    /**
     * A new options object is built on each call. onCreate passes it into the image loader
     * configuration.
     */
    public static c_2 buildImageOptions() {
        c_2.b_2 builder = new c_2.b_2();
        builder.a(0)
                .b(true).a(true)
                .b(true).c(false)
                .a(Bitmap.Config.ARGB_8888)
                .a(new c.d.a.b.l.b_2(500, true, false, false));
        return builder.a();
    }

    void registerUsbReceiver() {
        // The filter covers only screen-off and screen-on broadcasts. Android delivers these only
        // to receivers registered at runtime like this one.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        USBEventReceiver receiver = new USBEventReceiver();
        // Each call registers an additional receiver instance on the application context.
        registerReceiver(receiver, intentFilter);
    }
    /**
     * The outcome is only logged and nothing else depends on it.
     */
    public static void sendInstallPing(Context context) {
        RequestTask  task=new RequestTask(new RequestCallback(){
            @Override
            public void onSuccess(int mode, Object result, String message) {
                super.onSuccess(mode, result, message);
                Log.d("PingLog", "onSuccess: ");
            }
            @Override
            public void onFail(int mode, String message) {
                super.onFail(mode, message);
                Log.d("PingLog", "onFail: " + message);
            }
        },7,context);
        task.execute();
    }

    public void checkBilling(final Activity activity, final ActionCallback callback) {
        // When this check fails the callback completes at once and billing is not touched.
        if (!b_2.a(this)) {
            Log.d("billingClient", "isIabServiceAvailable: false");
            callback.onComplete();
            return;
        }

        if (isBillingReady()) {
            billingClient.c();
            throw null;
        }
    }

    public void trackException(Exception e) {
        // A null exception is ignored and nothing is sent.
        if (e != null) {
            Log.d("Tracker", "trackException: " + e.getMessage());
            Tracker t = getTracker();

            e_2 b = new e_2();

            b.a(new StandardExceptionParser(this, null).getDescription(
                    Thread.currentThread().getName(), e));

            b.a(false);
            t.a(b.a());
        }
    }

    public void trackScreen(String screenName) {
        Log.d("Tracker", "screenName: " + screenName);
        Tracker t = getTracker();
        t.i(screenName);
        t.a(new g_2().a());
        GoogleAnalytics.getInstance(this).d();
    }

    public void trackEvent(String category, String action, String label) {
        Log.d("Tracker", "trackEvent: " + category + " | " + action + " | " + label);
        Tracker tracker = getTracker();
        d_2 builder = new d_2();
        builder.b(category);
        builder.a(action);
        builder.c(label);
        tracker.a(builder.a());
    }


    synchronized public Tracker getTracker()
    {
        return AnalyticsManager.getInstance().getTracker(AnalyticsManager.TrackerName.APP);
    }

    public void queryBilling(Activity activity, final ActionCallback callback) {
        if (!b_2.a(this)) {
            Log.d("billingClient", "isIabServiceAvailable: false");
            callback.onComplete();
            return;
        }
        if (isBillingReady()) {
            billingClient.c();
            throw null;
        }
    }

    public void subscribeToTopics()
    {
        FirebaseMessaging.c().a("all");

        FirebaseMessaging.c().a().a(new c.c.b.b.h.d_2<String>() {
            @Override
            public void a(c.c.b.b.h.i<String> task) {
                // The failure branch logs and returns before any token is stored or sent.
                if (!task.e()) {
                    Log.w("MainLog", "getInstanceId failed", task.a());
                    return;
                }

                // Get new Instance ID token

                String token = task.b();

                Log.d("MainLog", "token: " + token);

                // The token is saved locally before it is sent. The plain RequestCallback ignores
                // the server's answer.
                AppPrefs.setToken(getApplicationContext(),token);

                RequestTask requestTask = new RequestTask(new RequestCallback(), 3,getApplicationContext());
                requestTask.addParam("token", token);
                requestTask.execute();
            }
        });

        // MainActivity calls this from every onCreate, so each call adds another screen receiver.
        registerUsbReceiver();
    }

    public boolean isSubscribed() {
        // When AppSettings is disabled this returns false without touching billing.
        if (!AppSettings.getInstance(this).isEnabled()) return false;
        if (isBillingReady()) {
            billingClient.d();
            throw null;
        }
        return false;
    }

    public boolean isPurchased() {
        if (!AppSettings.getInstance(this).isEnabled()) return false;
        if (isBillingReady()) {
            billingClient.d();
            throw null;
        }
        return false;
    }

    public boolean isBillingReady() {
        // The billing client is never assigned, so every path ends in an exception
        b_2 client = billingClient;
        if (client != null) {
            client.b();
            throw null;
        }
        client.a();
        throw null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Initializer.init(this);
        c.d.a.b.e_2.b_2 config = new c.d.a.b.e_2.b_2(getApplicationContext());
        config.a(buildImageOptions());
        config.b();

        c.d.a.b.d_2.b().a(config.a());

        // The image loader is configured before this request is sent.
        sendInstallPing(this);




        // Analytics must be initialised before trackEvent below, which goes through
        // AnalyticsManager's tracker.
        AnalyticsManager.init(this);
        AnalyticsManager.getInstance().getTracker(AnalyticsManager.TrackerName.APP);
        AppSetup.prepare(this);
        AppSetup.init(this);
        ServiceStarter.start(this);
        instance = this;
        // The flag is written before the event is sent, so the install event fires once per
        // preference store. Clearing app data fires it again.
        if(!PrefsUtil.contains("app_install",this)){
            PrefsUtil.put("app_install","ok",this);
            trackEvent("install","install","install");
        }
    }

    private static MyApplication instance;

    b_2 billingClient;

}
