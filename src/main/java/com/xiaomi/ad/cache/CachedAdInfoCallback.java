/*
 * Receives on the main thread either the ads a cache request took or the reason there were none.
 */
package com.xiaomi.ad.cache;

import com.xiaomi.ad.AdInfoResponse;
import com.xiaomi.ad.common.pojo.AdError;

import java.util.List;

public interface CachedAdInfoCallback {
    void onGetCachedAdInfoReturn(List<AdInfoResponse> responseList);

    void onGetCachedAdInfoError(AdError error);
}
