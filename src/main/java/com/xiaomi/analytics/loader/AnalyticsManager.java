/*
 * Loads an analytics implementation from a downloaded package with a DexClassLoader and forwards
 * tracked events to it. Until a delegate is loaded, events are queued in memory, and
 * setupAnalytics replays them to a delegate. The first getInstance tries a package already on
 * disk, registers a download callback and starts a download thread.
 */
package com.xiaomi.analytics.loader;

import android.content.Context;

import com.xiaomi.analytics.loader.delegate.AnalyticsDelegate;
import com.xiaomi.analytics.loader.util.Logger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the downloaded analytics implementation and passes events to it; events tracked while
 * none is loaded wait in memory.
 */
public class AnalyticsManager {
    private static final String TAG = "Analytics-sdk";
    private static final String DELEGATE_CLASS = "com.xiaomi.analytics.AnalyticsImpl";
    static AnalyticsManager sInstance;

    final Context mContext;
    /**
     * volatile so a delegate set on one thread is seen by trackEvent on others.
     */
    volatile AnalyticsDelegate analyticsDelegate;
    /**
     * Guarded by its own lock and cleared each time a delegate replays it.
     */
    private final List<String[]> mPendingEvents = new ArrayList<>();

    public static synchronized AnalyticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsManager(context.getApplicationContext());
            // Registered before the download thread starts, so the listener is in place before any
            // download can finish.
            AnalyticsLoader.getInstance(sInstance.mContext).setDownloadListener(new DownloadCallback(sInstance));
            new Thread(new ApkDownloadTask(sInstance), "analytics-download").start();
        }
        return sInstance;
    }

    private AnalyticsManager(Context context) {
        mContext = context;
        analyticsDelegate = createAnalyticsDelegate();
        if (analyticsDelegate != null) {
            analyticsDelegate.init();
            setupAnalytics(analyticsDelegate);
        }
    }

    public void trackEvent(String event, String value) {
        // The null check and the queueing share the queue's lock with setupAnalytics, so queueing
        // does not interleave with a replay.
        synchronized (mPendingEvents) {
            if (analyticsDelegate == null) {
                mPendingEvents.add(new String[] {event, value});
                return;
            }
        }
        // Sent outside the lock, so a slow delegate does not hold up other threads that are
        // queueing.
        analyticsDelegate.trackEvent(event, value);
    }

    void setupAnalytics(AnalyticsDelegate delegate) {
        if (delegate == null) {
            return;
        }
        synchronized (mPendingEvents) {
            // Queued events are sent in the order they were tracked.
            for (String[] event : mPendingEvents) {
                delegate.trackEvent(event[0], event[1]);
            }
            mPendingEvents.clear();
        }
    }

    File getApkDir() {
        return mContext.getDir("analytics", Context.MODE_PRIVATE);
    }

    AnalyticsDelegate createAnalyticsDelegate() {
        // Without a package on disk there is nothing to load yet, so events keep queueing.
        File apk = new File(getApkDir(), "analytics.apk");
        if (!apk.exists()) {
            return null;
        }
        try {
            // Optimized code goes to a separate private directory. The SDK's own class loader is
            // the parent, so the loaded class sees the same AnalyticsDelegate interface.
            ClassLoader loader = new DexClassLoader(apk.getAbsolutePath(),
                    mContext.getDir("analytics_dex", Context.MODE_PRIVATE).getAbsolutePath(), null,
                    AnalyticsManager.class.getClassLoader());
            // The class must have a public constructor that takes a Context.
            return (AnalyticsDelegate) loader.loadClass(DELEGATE_CLASS)
                    .getConstructor(Context.class).newInstance(mContext);
        } catch (Exception e) {
            Logger.e(TAG, "load analytics failed: " + e);
            return null;
        }
    }
}
