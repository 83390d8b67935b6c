package com.cloud.modernhousemcmods;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Test helpers: the stand-in servers, the main looper, and the app's start as Android runs it. */
public class AppRun {
    static StubServer server() {
        return StubServer.shared();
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

    /** Launches SplashActivity and runs until it starts the next activity, which it returns. */
    static Intent splashToNext() {
        server();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    static MainActivity startMain() {
        Intent next = splashToNext();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
