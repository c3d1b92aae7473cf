/*
 * Builds a TLS SSLContext from the loader's SslTrustManager and installs it, together with
 * SslHostnameVerifier, as the process-wide HttpsURLConnection defaults. Every HTTPS connection
 * opened later then uses them. Failures are printed and not rethrown.
 */
package com.xiaomi.analytics.loader;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class SslSetupTask implements Runnable {
    final AnalyticsLoader owner;

    SslSetupTask(AnalyticsLoader loader) {
        owner = loader;
    }


    @Override
    public void run() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null,
                    new TrustManager[] { owner.new SslTrustManager() },
                    new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(owner.new SslHostnameVerifier());
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }
}
