/*
 * Hands out ads per position id from an in-memory store and refills a position from the ad server
 * when it holds fewer ads than asked for. A request runs on the SDK executor and answers on the
 * main thread, through the callback's list method or its error method. Ads handed out are removed
 * from the store, so each stored ad goes to at most one caller. getInstance also sets the SDK's
 * shared context.
 */
package com.xiaomi.ad.cache;

import android.content.Context;

import com.xiaomi.ad.AdInfoResponse;
import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.AdLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the ads of each position in memory and asks the ad server (system property "ad.server")
 * when memory holds fewer than are asked for.
 */
public class AdCache {
    private static final String TAG = "AdCache";
    /**
     * One store for the process, created by the first getInstance.
     */
    private static AdCache sInstance;
    private final Map<String, List<AdInfoResponse>> mAds = new HashMap<>();

    public static synchronized AdCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdCache();
        }
        // Each call replaces the SDK's shared context with the caller's application context.
        SdkConfig.setContext(context.getApplicationContext());
        return sInstance;
    }

    public void requestCachedAdInfo(final String posId, final AdType type, final int num,
                                    final CachedAdInfoCallback callback) {
        // Network work runs off the main thread; both outcomes are posted back to it.
        SdkConfig.EXECUTOR.execute(() -> {
            List<AdInfoResponse> ads;
            try {
                ads = take(posId, type, num);
            } catch (IOException | JSONException e) {
                AdLogger.errorWithException(TAG, "request ads of " + posId + " failed", e);
                SdkConfig.runOnMainThread(() -> callback.onGetCachedAdInfoError(AdError.ERROR_NETWORK));
                return;
            }
            SdkConfig.runOnMainThread(() -> {
                if (ads.isEmpty()) {
                    callback.onGetCachedAdInfoError(AdError.ERROR_NO_AD);
                } else {
                    callback.onGetCachedAdInfoReturn(ads);
                }
            });
        });
    }

    /**
     * Synchronized so concurrent requests do not add to or take from the same list at once.
     */
    private synchronized List<AdInfoResponse> take(String posId, AdType type, int num)
            throws IOException, JSONException {
        List<AdInfoResponse> kept = mAds.computeIfAbsent(posId, k -> new ArrayList<>());
        // Fetches once, whatever the reply holds: if 1 ad is stored, 3 are asked for and the reply
        // has 1 ad, then 2 are stored and both are returned.
        if (kept.size() < num) {
            String query = "/ads?positionId=" + URLEncoder.encode(posId, "UTF-8") + "&type=" + type.name();
            try (InputStream in = new URL(System.getProperty("ad.server") + query).openStream()) {
                JSONArray ads = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < ads.length(); i++) {
                    kept.add(new AdInfoResponse(posId, ads.getJSONObject(i).toString()));
                }
            }
        }
        // Copies up to num ads from the front, then clears that sublist, which removes them from
        // the stored list and keeps the rest for later calls. With 5 stored and num 2, 2 are
        // returned and 3 remain.
        List<AdInfoResponse> handed = kept.subList(0, Math.min(num, kept.size()));
        List<AdInfoResponse> ads = new ArrayList<>(handed);
        handed.clear();
        return ads;
    }

    /**
     * Returns null when the response does not hold a usable ad.
     */
    public NativeAdInfo getNativeAdInfo(AdInfoResponse response) {
        try {
            JSONObject ad = new JSONObject(response.getAdJson());
            // Missing title, summary, landingPageUrl or imgUrls gives null. Only h5Url may be
            // absent; it then becomes null, which only a banner rejects.
            JSONArray urls = ad.getJSONArray("imgUrls");
            List<String> imgUrls = new ArrayList<>();
            for (int i = 0; i < urls.length(); i++) {
                imgUrls.add(urls.getString(i));
            }
            return new NativeAdInfo(ad.getString("title"), ad.getString("summary"), imgUrls,
                    ad.getString("landingPageUrl"), ad.optString("h5Url", null));
        } catch (JSONException e) {
            AdLogger.errorWithException(TAG, "bad ad " + response, e);
            return null;
        }
    }
}
