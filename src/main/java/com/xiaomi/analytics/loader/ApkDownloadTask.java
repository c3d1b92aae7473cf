/*
 * A Runnable that starts downloading analytics.apk into the owner's APK directory when no delegate
 * is loaded yet or the loader says an update is due. Any exception is swallowed.
 */
package com.xiaomi.analytics.loader;

import java.io.File;

class ApkDownloadTask implements Runnable {

    ApkDownloadTask(final AnalyticsManager aAnalyticsManager) {
        owner = aAnalyticsManager;
    }

    final AnalyticsManager owner;


    @Override
    public void run() {
        try {
            if (owner.analyticsDelegate == null || AnalyticsLoader.getInstance(owner.mContext).shouldUpdate()) {
                File newApkFile = new File(owner.getApkDir(), "analytics.apk");
                AnalyticsLoader.getInstance(owner.mContext).startDownload(
                        newApkFile.getAbsolutePath());
            }
        } catch (Exception ignored) {
        }
    }
}
