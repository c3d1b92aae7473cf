/*
 * Fetches the analytics package and its version string from the analytics server and keeps the
 * last downloaded version in private SharedPreferences. shouldUpdate compares the server's version
 * with the stored one. startDownload writes the package to a given path, stores the version and
 * tells the listener whether it worked. Before the first connection, open runs SslSetupTask once.
 * One loader exists per process, bound to the application context.
 */
package com.xiaomi.analytics.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.analytics.loader.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Downloads the analytics implementation from the analytics server (system property
 * "analytics.server") and remembers the version it downloaded.
 */
public class AnalyticsLoader {
    private static final String TAG = "Analytics-sdk";
    private static final String PREFS_NAME = "analytics_loader";
    private static final String KEY_VERSION = "version";
    static AnalyticsLoader sInstance;

    private final Context mContext;
    private DownloadListener mDownloadListener;
    /**
     * Becomes true after the first SslSetupTask run, so later connections skip it.
     */
    private boolean mSslReady;

    public interface DownloadListener {
        void onDownloadFinished(String path, boolean success);
    }

    public static synchronized AnalyticsLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    private AnalyticsLoader(Context context) {
        mContext = context;
    }

    /**
     * AnalyticsManager sets its listener here when it is first created.
     */
    void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * True when the server offers a newer version than the one last downloaded.
     */
    public boolean shouldUpdate() {
        try {
            String last = prefs().getString(KEY_VERSION, null);
            // A positive result means the server's version ranks above the stored one; when
            // nothing was ever stored, compareWith receives null. A failed fetch reports no
            // update.
            return new Version(fetchVersion()).compareWith(last == null ? null : new Version(last)) > 0;
        } catch (IOException e) {
            Logger.e(TAG, "version check failed: " + e);
            return false;
        }
    }

    /**
     * Synchronized so downloads run one at a time.
     */
    public synchronized void startDownload(String path) {
        boolean success = false;
        try {
            // The version is fetched first but stored only after the file is fully copied, so a
            // failed copy leaves the previously stored version in place.
            String version = fetchVersion();
            try (InputStream in = open("/analytics/analytics.apk")) {
                // REPLACE_EXISTING overwrites an earlier package at the same path.
                Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            prefs().edit().putString(KEY_VERSION, version).apply();
            success = true;
        } catch (IOException e) {
            Logger.e(TAG, "download failed: " + e);
        }
        // Reached after success and after an IOException alike, on the calling thread.
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadFinished(path, success);
        }
    }

    /**
     * Trims the body so that a trailing newline does not become part of the version.
     */
    private String fetchVersion() throws IOException {
        try (InputStream in = open("/analytics/version")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    /**
     * Synchronized so the setup runs once even when two threads open at the same time; the flag is
     * set only if the task returns without throwing.
     */
    private synchronized InputStream open(String path) throws IOException {
        if (!mSslReady) {
            new SslSetupTask(this).run();
            mSslReady = true;
        }
        // The base address is the analytics.server system property, with the path appended to it.
        return new URL(System.getProperty("analytics.server") + path).openStream();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Checks chains as the platform's default trust manager does.
     */
    class SslTrustManager implements X509TrustManager {
        /**
         * The first trust manager of the platform's default factory, which every check is handed
         * to.
         */
        private final X509TrustManager mDefault;

        SslTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            mDefault = (X509TrustManager) factory.getTrustManagers()[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            mDefault.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            mDefault.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return mDefault.getAcceptedIssuers();
        }
    }

    /**
     * Checks a host as the default verifier did before SslSetupTask replaced it.
     */
    class SslHostnameVerifier implements HostnameVerifier {
        /**
         * Captured when the verifier is created, so it keeps whichever default verifier was in
         * place at that moment.
         */
        private final HostnameVerifier mDefault = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return mDefault.verify(hostname, session);
        }
    }
}
