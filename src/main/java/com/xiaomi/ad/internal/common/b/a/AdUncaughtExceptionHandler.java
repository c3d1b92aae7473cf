/*
 * Handles uncaught exceptions for SDK threads. On a thread that ThreadUtils.isPoolThread reports
 * as a pool thread, it reports the exception only when the stack trace mentions the SDK package,
 * then passes it to the wrapped handler or, if there is none, to the process default handler. On
 * any other thread it reports the exception and passes it nowhere.
 */
package com.xiaomi.ad.internal.common.b.a;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.internal.common.b.ThreadUtils;
import com.xiaomi.ad.internal.common.ExceptionTracker;

public class AdUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String UNCATCH_EXCEPTION_EVENT = "UncatchException";
    private static final String PACKAGE_NAME = "com.xiaomi.ad";
    /**
     * Null when built with the no-argument constructor, as PoolThreadFactory does, in which case
     * the default handler is used instead.
     */
    private Thread.UncaughtExceptionHandler delegate;
    private static final String TAG = "AdUncaughtExceptionHandler";


    public AdUncaughtExceptionHandler() {

    }

    public AdUncaughtExceptionHandler(Thread.UncaughtExceptionHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {

        if (ThreadUtils.isPoolThread(t)) {
            String excInfo = Log.getStackTraceString(ex);

            if (!TextUtils.isEmpty(excInfo) && excInfo.contains(PACKAGE_NAME)) {
                ExceptionTracker.getInstance().trackException(SdkConfig.getContext(), TAG, UNCATCH_EXCEPTION_EVENT, ex);
            }


            // Returning here keeps the default handler from also receiving the same exception.
            if (delegate != null) {
                delegate.uncaughtException(t, ex);
                return;
            }

            Thread.UncaughtExceptionHandler originDelegate = Thread.getDefaultUncaughtExceptionHandler();
            if (null != originDelegate) {
                originDelegate.uncaughtException(t, ex);
            }


        }else {
            ExceptionTracker.getInstance().trackException(SdkConfig.getContext(), TAG, UNCATCH_EXCEPTION_EVENT, ex);
        }

    }
}
