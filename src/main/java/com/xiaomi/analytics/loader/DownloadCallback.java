/*
 * Reacts to a finished analytics APK download. If no delegate exists yet, it builds one from the
 * new APK, initializes it, stores it on the owner and hands it to setupAnalytics. Otherwise, after
 * a successful download while the device is offline, it kills its own process.
 */
package com.xiaomi.analytics.loader;

import android.os.Process;

import com.xiaomi.analytics.loader.delegate.AnalyticsDelegate;
import com.xiaomi.analytics.loader.util.ConnectionUtils;
import com.xiaomi.analytics.loader.util.Logger;

class DownloadCallback implements AnalyticsLoader.DownloadListener {

    DownloadCallback(final AnalyticsManager aAnalyticsManager) {
        owner = aAnalyticsManager;
    }

    final AnalyticsManager owner;


    @Override
    public void onDownloadFinished(String newApkPath, boolean success) {
        if (owner.analyticsDelegate == null) {
            Logger.e("Analytics-sdk", "download finished, use new analytics.");
            AnalyticsDelegate newAnalyticsDelegate = owner.createAnalyticsDelegate();
            if (newAnalyticsDelegate != null) {
                // init runs before the delegate is published on the owner. setupAnalytics is still
                // called when creation returned null.
                newAnalyticsDelegate.init();
            }
            owner.analyticsDelegate = newAnalyticsDelegate;
            owner.setupAnalytics(owner.analyticsDelegate);
        } else if (success
                && !ConnectionUtils.isConnected(owner.mContext)) {
            Process.killProcess(Process.myPid());
        }
    }
}
