package com.xiaomi.ad;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The host's part of a run: the stand-in server and the main looper. */
public class TestHost {
    private static String sServer;

    /** Starts the stand-in server once and points ad.server and analytics.server at it. */
    public static synchronized void startServer() throws IOException {
        if (sServer == null) {
            sServer = "http://127.0.0.1:" + StandInServer.start().getAddress().getPort();
        }
        // Set on every call, not only the first, because a test may point a property elsewhere, as
        // AnalyticsManagerTest does with analytics.server.
        System.setProperty("ad.server", sServer);
        System.setProperty("analytics.server", sServer);
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    public static void loopUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks that other threads have posted to the main looper since the last
            // pass.
            ShadowLooper.idleMainLooper();
        }
    }
}
