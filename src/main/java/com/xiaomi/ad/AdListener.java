/*
 * Callbacks an ad view makes to its owner: loaded, an error, a view or click event, and the
 * created view.
 */
package com.xiaomi.ad;

import android.view.View;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

public interface AdListener {
    void onAdLoaded();

    void onAdError(AdError error);

    void onAdEvent(AdEvent event);

    void onViewCreated(View view);
}
