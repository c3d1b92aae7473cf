/*
 * Stand-in for the analytics implementation that analytics.apk carries (under Robolectric it comes
 * through the parent class loader). It keeps what it receives, for a run to read.
 */
package com.xiaomi.analytics;

import android.content.Context;

import com.xiaomi.analytics.loader.delegate.AnalyticsDelegate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsImpl implements AnalyticsDelegate {
    /** Each event tracked, as "event=value". */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    public boolean initialized;

    public AnalyticsImpl(Context context) {
    }

    @Override
    public void init() {
        initialized = true;
    }

    @Override
    public void trackEvent(String event, String value) {
        EVENTS.add(event + "=" + value);
    }
}
