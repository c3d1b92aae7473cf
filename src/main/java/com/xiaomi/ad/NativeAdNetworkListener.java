/*
 * Receives the outcome of an ad request: the list of ads, or the reason none came.
 */
package com.xiaomi.ad;

import com.xiaomi.ad.common.pojo.AdError;

import java.util.List;

public interface NativeAdNetworkListener {
    void onNativeInfoSuccess(List<AdInfoResponse> responseList);

    void onNativeInfoFail(AdError error);
}
