package com.cloud.modernhousemcmods;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.modernhousemcmods.net.RequestTask;

import core.common.app.net.RequestCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Test helpers: the stand-in servers, the main looper, and the app's start as Android runs it. */
class AppRun {
    static ActivityController<MainActivity> main;

    /**
     * The stand-in servers with nothing posted yet, the android_id that a device has, and no
     * FileProvider roots kept from an earlier test's app (FileProvider keeps them statically).
     */
    static StubServer begin() {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        StubServer server = StubServer.shared();
        server.clearPosted();
        return server;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's serial task queue has run every task queued before this call. */
    static void drainTasks() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] done = {false};
        new RequestTask(new RequestCallback() {
            @Override
            public void onFail(int mode, String message) {
                done[0] = true;
            }
        }, 99, app()).execute();
        waitFor(() -> done[0]);
    }

    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches the launcher activity and runs it until MainActivity is shown. */
    static MainActivity startMain() {
        begin();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup();
        return main.get();
    }

    /**
     * Ends a test: destroys MainActivity and lets the app's queued tasks finish, so none of them
     * runs into the next test's app.
     */
    static void endTest() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
        drainTasks();
    }

    static List<String> names(View view) {
        List<String> names = new ArrayList<>();
        if (view.getId() == R.id.txtName) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.addAll(names(((ViewGroup) view).getChildAt(i)));
            }
        }
        return names;
    }

    /** The grid of the tab that the pager shows. */
    static RecyclerView shownGrid(MainActivity activity, int tab) {
        activity.viewPager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            View page = activity.viewPager.getChildAt(i);
            if (page.getLeft() == activity.viewPager.getScrollX()) {
                return (RecyclerView) page;
            }
        }
        throw new AssertionError("no page shown");
    }
}
