/*
 * Holds what the SDK shares across classes: the background executor, the application context set
 * by AdCache.getInstance, and a way to run code on the main thread.
 */
package com.xiaomi.ad.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.internal.common.b.a.PoolThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkConfig {
    /**
     * Runs the SDK's background work: server requests and image loads.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new PoolThreadFactory());
    /**
     * volatile so a context set on one thread is seen by pool threads.
     */
    private static volatile Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * Posts rather than runs, so the task runs later even when called on the main thread.
     */
    public static void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
