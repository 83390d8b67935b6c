/*
 * Robolectric tests of the app's background services: the install post with the push token, the IP
 * ping, analytics log lines, stored ad settings and the download modes, status posts and resends
 * of pending requests, the billing answers, and the screen-on token resend. Each test starts with
 * begin or startMain, and tearDown runs endTest, so no queued task reaches the next test.
 */
package com.cloud.modernhousemcmods;

import static com.cloud.modernhousemcmods.AppRun.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Build;

import app.util.PrefsHelper;

import com.cloud.modernhousemcmods.actionter.ActionCallback;
import com.cloud.modernhousemcmods.ads.NetworkStatus;
import com.cloud.modernhousemcmods.installer.EventLogger;
import com.cloud.modernhousemcmods.net.AppPrefs;
import com.cloud.modernhousemcmods.net.RequestTask;
import com.cloud.modernhousemcmods.service.ServiceStarter;
import com.cloud.modernhousemcmods.updatecontent.USBEventReceiver;

import core.common.app.net.RequestCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.HostRunner;
import stubs.StubServer;

@RunWith(HostRunner.class)
public class AppServicesTest {

    @After
    public void tearDown() {
        // Destroys MainActivity if a test started it and drains the task queue.
        endTest();
    }

    private static long hits(String tag, String text) {
        // Counts the captured log lines for the tag whose message contains the text.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void tokenIsPostedOncePerInstallWithDeviceDataAndIp() throws Exception {
        MainActivity main = startMain();
        StubServer server = StubServer.shared();
        // The install post runs in a background task, so the test waits for it.
        waitFor(() -> server.posted("app_install").size() == 1);
        JSONObject post = new JSONObject(server.posted("app_install").get(0));
        // The posted token must be the same one saved in the preferences.
        assertEquals(PrefsHelper.getString("token", app(), ""), post.getString("token"));
        assertFalse(post.getString("token").isEmpty());
        assertEquals("127.0.0.1", post.getString("ip"));
        assertEquals("test-device", post.getString("device_id"));
        assertEquals(Build.MODEL, post.getString("device_model"));
        assertEquals("com.cloud.modernhousemcmods", post.getString("app_id"));
        // Calling subscribeToTopics again must not post the install a second time.
        MyApplication.getInstance().subscribeToTopics();
        drainTasks();
        assertEquals(1, server.posted("app_install").size());
        // Two subscription log lines: one from start-up and one from the call above.
        assertEquals(2, hits("FirebaseMessaging", "subscribed: [all]"));
    }

    @Test
    public void installPingStoresThePublicIp() {
        begin();
        // Clearing the stored IP makes the wait prove that the ping stored it again.
        PrefsHelper.putValue("ip_address", "", app());
        MyApplication.sendInstallPing(app());
        waitFor(() -> AppPrefs.getIpAddress(app()).equals("127.0.0.1"));
    }

    @Test
    public void analyticsGoThroughTheAppTrackerAndFirebase() {
        begin();
        // The application's own start already logged one install event; calling onCreate again
        // must leave the count at one.
        assertEquals(1, hits("GAv4", "ec=install"));
        MyApplication.getInstance().onCreate();
        assertEquals(1, hits("GAv4", "ec=install"));
        MyApplication.getInstance().trackScreen("Detail");
        assertEquals(1, hits("GAv4", "APP screen=Detail hit={t=screenview}"));
        MyApplication.getInstance().trackException(new IllegalStateException("broken"));
        assertEquals(1, hits("GAv4", "exd=IllegalStateException"));
        EventLogger.getInstance(app()).logEvent("Open");
        // The custom event must reach the Firebase Analytics log.
        assertEquals(1, hits("FA", "logEvent: OpenMC Addons105"));
    }

    @Test
    public void adSettingsAreStoredAndTheModesFollowThem() throws Exception {
        begin();
        // The ad settings are fetched at application start, so the test waits until a field has
        // been stored.
        waitFor(() -> AppPrefs.getCountrySub(app()).equals("US"));
        assertEquals("full-a", AppPrefs.getFullAdmob(app()));
        // Index 1 picks the second banner id from the stored settings.
        assertEquals("banner-b", AppPrefs.pickBannerAdmobId(app(), 1));
        NetworkStatus status = NetworkStatus.getInstance(app());
        // No mode is on before any settings are stored.
        assertFalse(status.isApkMode() || status.isIapMode() || status.isProductMode() || status.isAdEnabled());
        // storeInfo writes each absent mode as false, so only the APK mode turns on.
        NetworkStatus.storeInfo(new JSONObject("{\"is_apk\":true,\"link_apk\":\"http://x/a.apk\",\"id_app_apk\":\"a.b\"}"), app());
        assertTrue(status.isApkMode());
        assertEquals("http://x/a.apk", AppPrefs.getLinkApk(app()));
        assertEquals("a.b", AppPrefs.getAppApkId(app()));
    }

    @Test
    public void statusIsPostedAndAPendingRequestIsResentAndRemoved() throws Exception {
        StubServer server = begin();
        RequestTask status = new RequestTask(new RequestCallback(), 5, app());
        status.addParam("data", new JSONObject("{\"status\":\"opened\"}"));
        status.execute();
        waitFor(() -> server.posted("update_status").size() == 1);
        JSONObject post = new JSONObject(server.posted("update_status").get(0));
        assertEquals("opened", post.getString("status"));
        // The device id is added to the posted data.
        assertEquals("test-device", post.getString("device_id"));

        // One pending request with id "r1", whose data should be posted again.
        PrefsHelper.putValue(ServiceStarter.KEY_REQUESTS, "[{\"id\":\"r1\",\"link\":\"https://backend.example/api/update_status\","
                + "\"data\":{\"device_id\":\"d1\",\"status\":\"closed\"}}]", app());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // executeOnExecutor with its own single-thread worker runs task 6 outside AsyncTask's
        // default serial executor.
        new RequestTask(new RequestCallback(), 6, app()).executeOnExecutor(worker);
        // An empty list shows that the request was sent and then removed.
        waitFor(() -> ServiceStarter.getRequests().isEmpty());
        worker.shutdownNow();
        // Entry 1 is the resent request, after the status post checked above.
        assertEquals("closed", new JSONObject(server.posted("update_status").get(1)).getString("status"));
    }

    @Test
    public void billingAnswersUnpaidAndTellsTheCallback() throws Exception {
        begin();
        // Both paid modes are switched on, yet billing is not ready.
        NetworkStatus.storeInfo(new JSONObject("{\"is_iap\":true,\"is_product\":true}"), app());
        MyApplication application = MyApplication.getInstance();
        assertFalse(application.isBillingReady());
        assertFalse(application.isSubscribed());
        assertFalse(application.isPurchased());
        int[] told = {0};
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onComplete() {
                told[0]++;
            }
        };
        application.checkBilling(null, callback);
        application.queryBilling(null, callback);
        // Each billing call tells the callback once, so the count is two.
        assertEquals(2, told[0]);
    }

    @Test
    public void screenOnSendsAStaleTokenAndMainUnregistersTheReceivers() throws Exception {
        MainActivity main = startMain();
        StubServer server = StubServer.shared();
        waitFor(() -> server.posted("app_install").size() == 1);
        // The screen-on receiver registered at start sends the token because its last send is
        // stale.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> server.posted("update_token").size() == 1);
        JSONObject post = new JSONObject(server.posted("update_token").get(0));
        assertEquals(PrefsHelper.getString("token", app(), ""), post.getString("token"));
        // The send records its time, so the token is no longer stale.
        assertFalse(AppPrefs.isTokenStale(app()));
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // drainTasks makes sure that any task queued by the second broadcast has run before
        // counting.
        drainTasks();
        assertEquals(1, server.posted("update_token").size());

        // Destroys MainActivity here; tearDown's endTest then finds main null and only drains.
        endTest();
        // Once MainActivity is destroyed, no USBEventReceiver may stay registered.
        assertTrue(org.robolectric.Shadows.shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof USBEventReceiver));
    }
}
