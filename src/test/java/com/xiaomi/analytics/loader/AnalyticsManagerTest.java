package com.xiaomi.analytics.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xiaomi.ad.TestHost;
import com.xiaomi.analytics.AnalyticsImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        mContext = RuntimeEnvironment.getApplication();
        // Without this reset, a manager loaded by an earlier test would be reused and no download
        // would happen.
        AnalyticsManager.sInstance = null;
        AnalyticsLoader.sInstance = null;
        AnalyticsImpl.EVENTS.clear();
    }

    private AnalyticsManager loaded() throws Exception {
        AnalyticsManager manager = AnalyticsManager.getInstance(mContext);
        manager.trackEvent("start", "1");
        // The event is tracked before any delegate exists, and it reaches EVENTS only once loading
        // finishes, so the loop idles the main looper until then.
        TestHost.loopUntil(() -> !AnalyticsImpl.EVENTS.isEmpty());
        return manager;
    }

    @Test
    public void freshAppDownloadsLoadsAndHandsOverWaitingEvents() throws Exception {
        AnalyticsManager manager = loaded();
        assertTrue(new File(manager.getApkDir(), "analytics.apk").exists());
        assertTrue(((AnalyticsImpl) manager.analyticsDelegate).initialized);
        // Loading also installs the loader's hostname verifier as the process-wide default.
        assertTrue(HttpsURLConnection.getDefaultHostnameVerifier() instanceof AnalyticsLoader.SslHostnameVerifier);
        assertEquals(List.of("start=1"), AnalyticsImpl.EVENTS);
    }

    @Test
    public void downloadsAgainOnlyWhenTheServerHasANewerVersion() throws Exception {
        AnalyticsManager manager = loaded();
        File apk = new File(manager.getApkDir(), "analytics.apk");
        apk.delete();
        // The stored version is unchanged since the load, so this run fetches nothing and the
        // deleted file stays gone.
        new ApkDownloadTask(manager).run();
        assertFalse(apk.exists());
        // Storing the older version 1.2.0 makes the server's version newer, so the next run
        // downloads again.
        mContext.getSharedPreferences("analytics_loader", 0).edit().putString("version", "1.2.0").commit();
        new ApkDownloadTask(manager).run();
        assertTrue(apk.exists());
    }

    @Test
    public void unreachableServerLeavesNoDelegateAndEventsWait() throws Exception {
        // Nothing listens on loopback port 1. setUp resets this property before each test, so only
        // this test sees the override.
        System.setProperty("analytics.server", "http://127.0.0.1:1");
        AnalyticsManager manager = AnalyticsManager.getInstance(mContext);
        manager.trackEvent("offline", "1");
        new ApkDownloadTask(manager).run();
        assertNull(manager.analyticsDelegate);
        // Nothing reached the stub, because no delegate was ever loaded to receive the event.
        assertTrue(AnalyticsImpl.EVENTS.isEmpty());
    }
}
