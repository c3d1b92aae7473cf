package com.xiaomi.ad.internal.common.b;

public class ThreadUtils {
    private static final String POOL_THREAD_PREFIX = "mimo-pool-";

    /**
     * True when t is one of the SDK's pool threads, named by PoolThreadFactory.
     */
    public static boolean isPoolThread(Thread t) {
        // Only the name is checked, so any thread whose name starts with this prefix counts.
        return t.getName().startsWith(POOL_THREAD_PREFIX);
    }
}
