/*
 * Creates the threads for the SDK's executors: each is a non-daemon thread at normal priority with
 * its own AdUncaughtExceptionHandler, named from a per-factory prefix and counter.
 */
package com.xiaomi.ad.internal.common.b.a;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PoolThreadFactory implements ThreadFactory {

    /**
     * Shared by all factories, so each new factory gets the next pool number; the second one
     * created names its threads mimo-pool-2-thread-1, mimo-pool-2-thread-2 and so on.
     */
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    public PoolThreadFactory() {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "mimo-pool-" + POOL_NUMBER.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // a stack size of zero leaves the choice to the VM
        Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);

        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (Thread.NORM_PRIORITY != t.getPriority()) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        t.setUncaughtExceptionHandler(new AdUncaughtExceptionHandler());
        return t;
    }

}
