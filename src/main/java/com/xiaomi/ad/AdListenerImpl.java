/*
 * Forwards each AdListener callback to a wrapped listener and drops the call when none was given.
 * A subclass can override single callbacks and ignore the rest, as the example app does for
 * onViewCreated.
 */
package com.xiaomi.ad;

import android.view.View;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

/**
 * Hands each call on to the caller's listener, which may be null.
 */
public class AdListenerImpl implements AdListener {
    /**
     * May be null; each callback checks it before forwarding.
     */
    private final AdListener mListener;

    public AdListenerImpl(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void onAdLoaded() {
        if (mListener != null) {
            mListener.onAdLoaded();
        }
    }

    @Override
    public void onAdError(AdError error) {
        if (mListener != null) {
            mListener.onAdError(error);
        }
    }

    @Override
    public void onAdEvent(AdEvent event) {
        if (mListener != null) {
            mListener.onAdEvent(event);
        }
    }

    @Override
    public void onViewCreated(View view) {
        if (mListener != null) {
            mListener.onViewCreated(view);
        }
    }
}
