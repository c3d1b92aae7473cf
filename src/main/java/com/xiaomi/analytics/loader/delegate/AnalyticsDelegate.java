package com.xiaomi.analytics.loader.delegate;

/**
 * The analytics implementation that the loader downloads and loads.
 */
public interface AnalyticsDelegate {
    /**
     * Called once on a freshly loaded implementation, before its queued events are replayed.
     */
    void init();

    void trackEvent(String event, String value);
}
