/*
 * Checks which uncaught exceptions the SDK handler reports, as seen in the analytics events the
 * stub records, and which ones it passes on. setUp gets the AdCache instance and clears recorded
 * events. It also swaps the default uncaught handler for one that collects into mDefaultHandled,
 * so a test can count what was passed on. Reports arrive asynchronously, so each test polls with
 * loopUntil before asserting.
 */
package com.xiaomi.ad.internal.common.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.ad.TestHost;
import com.xiaomi.ad.cache.AdCache;
import com.xiaomi.analytics.AnalyticsImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExceptionReportTest {
    /**
     * The pool thread's handler writes to this list while the test thread reads it, so it is a
     * copy-on-write list.
     */
    private final List<Throwable> mDefaultHandled = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        AdCache.getInstance(RuntimeEnvironment.getApplication());
        AnalyticsImpl.EVENTS.clear();
        // setUp sets this each time, so the handler points at the current test instance's list and
        // not at an earlier one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> mDefaultHandled.add(e));
    }

    /** An exception whose stack trace does not mention the SDK. */
    private static RuntimeException outsideTheSdk() {
        RuntimeException e = new RuntimeException("outside");
        // An empty trace has no frames, so nothing in it can name an SDK class.
        e.setStackTrace(new StackTraceElement[0]);
        return e;
    }

    private static boolean reported(String message) {
        // Only events carrying the SDK handler's prefix count, and the message may appear anywhere
        // after it.
        return AnalyticsImpl.EVENTS.stream().anyMatch(
                e -> e.startsWith("UncatchException=AdUncaughtExceptionHandler: ") && e.contains(message));
    }

    @Test
    public void poolThreadReportsOnlySdkExceptionsAndPassesAllOn() throws Exception {
        PoolThreadFactory factory = new PoolThreadFactory();
        // The lambda runs on the creator thread and hands the new thread back through this
        // one-slot array.
        Thread[] made = new Thread[1];
        // the pool thread inherits neither daemon nor priority from its creator
        Thread creator = new Thread(() -> made[0] = factory.newThread(() -> {
            throw new IllegalStateException("inside");
        }));
        // The creator is a daemon at maximum priority, which shows that the factory sets both
        // values itself rather than copying them from its creator.
        creator.setDaemon(true);
        creator.setPriority(Thread.MAX_PRIORITY);
        creator.start();
        creator.join();
        Thread thread = made[0];
        assertTrue(thread.getName().matches("mimo-pool-\\d+-thread-1"));
        assertFalse(thread.isDaemon());
        assertEquals(Thread.NORM_PRIORITY, thread.getPriority());
        thread.start();
        thread.join();
        // The loop idles the main looper until the "inside" report appears, failing after ten
        // seconds.
        TestHost.loopUntil(() -> reported("inside"));
        RuntimeException outside = outsideTheSdk();
        Thread idle = factory.newThread(() -> { });
        idle.getUncaughtExceptionHandler().uncaughtException(idle, outside);
        assertFalse(reported("outside"));
        // There are two entries: "inside" from the pool thread itself and "outside" passed on just
        // above.
        assertEquals(2, mDefaultHandled.size());
        assertEquals(outside, mDefaultHandled.get(1));
        // a delegate takes the place of the default handler
        List<Throwable> delegated = new ArrayList<>();
        new AdUncaughtExceptionHandler((t, e) -> delegated.add(e)).uncaughtException(idle, outside);
        assertEquals(List.of(outside), delegated);
        // The count is still two, because the delegate received the exception in place of the
        // default handler.
        assertEquals(2, mDefaultHandled.size());
    }

    @Test
    public void otherThreadsReportEveryExceptionAndPassNoneOn() throws Exception {
        // A bare Thread, not made by PoolThreadFactory, gets even the trace-less exception
        // reported and passed nowhere.
        new AdUncaughtExceptionHandler().uncaughtException(new Thread(), outsideTheSdk());
        TestHost.loopUntil(() -> reported("outside"));
        assertTrue(mDefaultHandled.isEmpty());
    }
}
