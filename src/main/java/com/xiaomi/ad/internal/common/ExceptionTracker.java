/*
 * Reports an exception with its stack trace as an analytics event through AnalyticsManager, or
 * only logs it when no context is given.
 */
package com.xiaomi.ad.internal.common;

import android.content.Context;
import android.util.Log;

import com.xiaomi.analytics.loader.AnalyticsManager;

/**
 * The SDK's one exception tracker: reports through the analytics loader.
 */
public class ExceptionTracker {
    private static final ExceptionTracker INSTANCE = new ExceptionTracker();

    public static ExceptionTracker getInstance() {
        return INSTANCE;
    }

    public void trackException(Context context, String tag, String event, Throwable ex) {
        String stack = Log.getStackTraceString(ex);
        // Without a context no AnalyticsManager can be obtained, so the trace goes only to the
        // log.
        if (context == null) {
            Log.e(tag, event + " with no context to report it: " + stack);
            return;
        }
        // Getting the manager for the first time also starts the analytics download.
        AnalyticsManager.getInstance(context).trackEvent(event, tag + ": " + stack);
    }
}
