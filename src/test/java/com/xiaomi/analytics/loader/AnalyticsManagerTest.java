package com.xiaomi.analytics.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xiaomi.ad.TestHost;
import com.xiaomi.analytics.AnalyticsImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private static final String SELF_SIGNED = "MIIBMjCB2KADAgECAgkA6YxGsm7HlWswCgYIKoZIzj0EAwIwDDEKMAgGA1UEAxMBYTAgFw0yNjEyMTIxODQxNDBaGA8yMTI2MTExODE4NDE0MFowDDEKMAgGA1UEAxMBYTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABLjNgRy0L1kPac49xLdzzoIwabTDPzvt6k75NemgbrnqZMb1nVzY/kmcgZqzw5gXsWXM+15ydhpyC0MJOvsPRH6jITAfMB0GA1UdDgQWBBT+y9JEsEKtEj9uAo1sXvCnmwFphjAKBggqhkjOPQQDAgNJADBGAiEAmWOxTsA+MX88BFt9DpMQIX2gjGLodjtzc8pVQUgBVHECIQDb4BreYnrU4eI31CAHUGNf6a84KgmaSHP+1sBcKva6yA==";
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        mContext = RuntimeEnvironment.getApplication();
        AnalyticsManager.sInstance = null;
        AnalyticsLoader.sInstance = null;
        AnalyticsImpl.EVENTS.clear();
    }

    private AnalyticsManager loaded() throws Exception {
        AnalyticsManager manager = AnalyticsManager.getInstance(mContext);
        manager.trackEvent("start", "1");
        TestHost.loopUntil(() -> !AnalyticsImpl.EVENTS.isEmpty());
        return manager;
    }

    @Test
    public void freshAppDownloadsLoadsAndHandsOverWaitingEvents() throws Exception {
        AnalyticsManager manager = loaded();
        assertTrue(new File(manager.getApkDir(), "analytics.apk").exists());
        assertTrue(((AnalyticsImpl) manager.analyticsDelegate).initialized);
        assertEquals(List.of("start=1"), AnalyticsImpl.EVENTS);
    }

    @Test
    public void downloadsAgainOnlyWhenTheServerHasANewerVersion() throws Exception {
        AnalyticsManager manager = loaded();
        File apk = new File(manager.getApkDir(), "analytics.apk");
        apk.delete();
        new ApkDownloadTask(manager).run();
        assertFalse(apk.exists());
        mContext.getSharedPreferences("analytics_loader", 0).edit().putString("version", "1.2.0").commit();
        new ApkDownloadTask(manager).run();
        assertTrue(apk.exists());
    }

    @Test
    public void unreachableServerLeavesNoDelegateAndEventsWait() throws Exception {
        System.setProperty("analytics.server", "http://127.0.0.1:1");
        AnalyticsManager manager = AnalyticsManager.getInstance(mContext);
        manager.trackEvent("offline", "1");
        new ApkDownloadTask(manager).run();
        assertNull(manager.analyticsDelegate);
        assertTrue(AnalyticsImpl.EVENTS.isEmpty());
        TestHost.startServer();
        new ApkDownloadTask(manager).run();
        assertEquals(List.of("offline=1"), AnalyticsImpl.EVENTS);
    }

    @Test
    public void sslDefaultsStillRefuseWhatThePlatformRefuses() throws Exception {
        loaded();
        X509Certificate selfSigned = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(SELF_SIGNED)));
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        assertTrue(verifier instanceof AnalyticsLoader.SslHostnameVerifier);
        // a session whose certificate names the host "a"
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SSLSession.class}, (proxy, method, args) -> new Certificate[] {selfSigned});
        assertFalse(verifier.verify("localhost", session));
        X509Certificate[] chain = {selfSigned};
        assertThrows(CertificateException.class, () -> AnalyticsLoader.getInstance(mContext).new SslTrustManager()
                .checkServerTrusted(chain, "ECDHE_ECDSA"));
    }
}
