/*
 * Process-wide setup and shared services. onCreate configures the image loader, sends a mode-7
 * ping and initializes analytics and the other managers, starts services, and stores the
 * singleton. It then logs a one-time install event, guarded by a preference flag. Analytics
 * helpers send exception, screen and event hits through the AnalyticsManager tracker. Billing
 * checks work through the billingClient field and the AppSettings switch. subscribeToTopics joins
 * a Firebase topic, stores the messaging token and posts it with request mode 3.
 */
package com.cloud.modernhousemcmods;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import core.common.app.net.RequestCallback;
import app.util.PrefsHelper;

public class MyApplication extends Application {


    /**
     * Returns null until onCreate reaches the assignment near its end.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }
    /**
     * Images are cached both in memory and on disk and decoded at 4 bytes per pixel. They fade in
     * over 500 ms only when loaded from the network, not from disk or memory cache.
     */
    public static DisplayImageOptions buildImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.delayBeforeLoading(0)
                .cacheOnDisk(true).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(500, true, false, false));
        return builder.build();
    }

    /**
     * Listens for screen off and screen on broadcasts, which are delivered only to receivers
     * registered at run time. Each call registers a new USBEventReceiver instance.
     */
    void registerUsbReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        USBEventReceiver receiver = new USBEventReceiver();
        registerReceiver(receiver, intentFilter);
    }
    public static void sendInstallPing(Context context) {
        // Request mode 7. Both outcomes are only logged.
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

    /**
     * When the billing service is unavailable, the callback still gets onComplete. Otherwise
     * onComplete needs a ready client that supports one-time purchases, and any other case gets
     * onFailed.
     */
    public void checkBilling(final Activity activity, final ActionCallback callback) {
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Log.d("billingClient", "isIabServiceAvailable: false");
            callback.onComplete();
            return;
        }

        if (isBillingReady() && billingClient.isOneTimePurchaseSupported()) {
            callback.onComplete();
        } else {
            callback.onFailed();
        }
    }

    public void trackException(Exception e) {
        // A null exception sends nothing. Others are sent as non-fatal, with a description built
        // from the current thread name and the exception.
        if (e != null) {
            Log.d("Tracker", "trackException: " + e.getMessage());
            Tracker t = getTracker();

            HitBuilders.ExceptionBuilder b = new HitBuilders.ExceptionBuilder();

            b.setDescription(new StandardExceptionParser(this, null).getDescription(
                    Thread.currentThread().getName(), e));

            b.setFatal(false);
            t.send(b.build());
        }
    }

    public void trackScreen(String screenName) {
        Log.d("Tracker", "screenName: " + screenName);
        Tracker t = getTracker();
        // The screen name stays set on the shared tracker, so later hits from the same tracker
        // carry it too. dispatchLocalHits then sends queued hits at once.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    public void trackEvent(String category, String action, String label) {
        Log.d("Tracker", "trackEvent: " + category + " | " + action + " | " + label);
        Tracker tracker = getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        tracker.send(builder.build());
    }


    /**
     * All helpers share the APP tracker from AnalyticsManager. Synchronization serializes the
     * lookups.
     */
    synchronized public Tracker getTracker()
    {
        return AnalyticsManager.getInstance().getTracker(AnalyticsManager.TrackerName.APP);
    }

    /**
     * Uses the same outcome rules as checkBilling: unavailable service means onComplete, and a
     * ready client with one-time purchase support means onComplete.
     */
    public void queryBilling(Activity activity, final ActionCallback callback) {
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Log.d("billingClient", "isIabServiceAvailable: false");
            callback.onComplete();
            return;
        }
        if (isBillingReady() && billingClient.isOneTimePurchaseSupported()) {
            callback.onComplete();
        } else {
            callback.onFailed();
        }
    }

    public void subscribeToTopics()
    {
        // Joins the "all" messaging topic. The token is fetched asynchronously below, and the
        // receiver registration at the end does not wait for it.
        FirebaseMessaging.getInstance().subscribeToTopic("all");

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the token is neither stored nor sent.
                if (!task.isSuccessful()) {
                    Log.w("MainLog", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token

                String token = task.getResult();

                Log.d("MainLog", "token: " + token);

                AppPrefs.setToken(getApplicationContext(),token);

                // Request mode 3 posts the token, and its results are not acted on.
                RequestTask requestTask = new RequestTask(new RequestCallback(), 3,getApplicationContext());
                requestTask.addParam("token", token);
                requestTask.execute();
            }
        });

        registerUsbReceiver();
    }

    public boolean isSubscribed() {
        // With AppSettings disabled this returns false without touching billing. Otherwise owned
        // purchases are reloaded first, and the result is true when at least one subscription is
        // owned.
        if (!AppSettings.getInstance(this).isEnabled()) return false;
        if (isBillingReady()) {
            billingClient.loadOwnedPurchasesFromGoogle();
            return !billingClient.listOwnedSubscriptions().isEmpty();
        }
        return false;
    }

    public boolean isPurchased() {
        // Same steps as isSubscribed, but true when at least one one-time product is owned.
        if (!AppSettings.getInstance(this).isEnabled()) return false;
        if (isBillingReady()) {
            billingClient.loadOwnedPurchasesFromGoogle();
            return !billingClient.listOwnedProducts().isEmpty();
        }
        return false;
    }

    public boolean isBillingReady() {
        // No billing client is made without a licence key, so billing is not ready then.
        BillingProcessor client = billingClient;
        if (client != null) {
            return client.isInitialized();
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initializer runs before anything else here.
        Initializer.init(this);
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.defaultDisplayImageOptions(buildImageOptions());
        config.denyCacheImageMultipleSizesInMemory();

        ImageLoader.getInstance().init(config.build());

        sendInstallPing(this);




        AnalyticsManager.init(this);
        AnalyticsManager.getInstance().getTracker(AnalyticsManager.TrackerName.APP);
        AppSetup.prepare(this);
        AppSetup.init(this);
        ServiceStarter.start(this);
        // Assigned after the setup calls above, so getInstance returns null to any code those
        // calls run.
        instance = this;
        // The install event is sent only on the first run. Later launches find the app_install
        // flag and skip it.
        if(!PrefsHelper.contains("app_install",this)){
            PrefsHelper.putValue("app_install","ok",this);
            trackEvent("install","install","install");
        }
    }

    private static MyApplication instance;

    /**
     * Read by the billing checks; while it is null, isBillingReady is false.
     */
    BillingProcessor billingClient;

}
