/*
 * Requests custom news-feed ads through the shared AdCache and builds their views. The caller
 * first calls requestAd to get AdInfoResponse objects through the listener. It then passes one of
 * them, with a layout JSON, to buildViewAync, which looks up the matching NativeAdInfo in the
 * cache and renders it into a NativeAdView, relaying the view's callbacks to the caller's listener
 * through an AdListenerImpl.
 */
package com.xiaomi.ad.newsFeed;

import android.content.Context;
import android.view.View;

import com.xiaomi.ad.AdInfoResponse;
import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdListenerImpl;
import com.xiaomi.ad.NativeAdNetworkListener;
import com.xiaomi.ad.NativeAdView;
import com.xiaomi.ad.cache.AdCache;
import com.xiaomi.ad.cache.CachedAdInfoCallback;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.AdLogger;

import java.util.List;

import org.json.JSONObject;

public class CustomNewsFeedAd {

    public static final String TAG = CustomNewsFeedAd.class.getSimpleName();
    private Context mContext;
    private AdCache mAdCache;

    public CustomNewsFeedAd(Context context) {
        mContext = context;
        mAdCache = AdCache.getInstance(context);
    }

    public void requestAd(String posId, int num, final NativeAdNetworkListener listener) {
        // A count of 10 or more is rejected, so 9 is the largest accepted; the checked Exception
        // is thrown through sneakyThrow without a throws clause.
        if (num >= 10) {
            throw sneakyThrow(new Exception("the num of request should not exceed 10!"));
        }
        // Both cache outcomes are forwarded unchanged to the caller's listener.
        mAdCache.requestCachedAdInfo(posId, AdType.AD_CUSTOM_NEWSFEED, num, new CachedAdInfoCallback() {
            @Override
            public void onGetCachedAdInfoError(final AdError error) {
                listener.onNativeInfoFail(error);
            }

            @Override
            public void onGetCachedAdInfoReturn(List<AdInfoResponse> responseList) {
                listener.onNativeInfoSuccess(responseList);
            }
        });
    }

    /**
     * Exceptions thrown while building or rendering are logged and reported to the listener as
     * ERROR_RENDER.
     */
    public void buildViewAync(AdInfoResponse response,final JSONObject json, AdListener listener) {
        try {
            final NativeAdView view = new NativeAdView(mContext, AdType.AD_CUSTOM_NEWSFEED);
            final AdListenerImpl impl = new AdListenerImpl(listener);

            AdListener adListener = new AdListener() {

                @Override
                public void onAdLoaded() {
                    impl.onAdLoaded();
                }

                @Override
                public void onAdError(AdError error) {
                    AdLogger.error(TAG, "UI error found ! onAdInfoRequestError : " + error);
                    // Clears the partly rendered content before the error is reported, so the view
                    // is left empty.
                    view.removeAllViews();
                    impl.onAdError(error);
                }

                @Override
                public void onAdEvent(AdEvent adEvent) {
                    handleEvent(adEvent);
                    impl.onAdEvent(adEvent);
                }

                @Override
                public void onViewCreated(View view) {
                    impl.onViewCreated(view);
                }
            };
            view.setAdListener(adListener);
            // Turns the AdInfoResponse from requestAd back into the cached NativeAdInfo that
            // render needs.
            NativeAdInfo adInfo = mAdCache.getNativeAdInfo(response);
            AdLogger.debug(TAG, "response is " + response + ", adinfo is " + adInfo);
            // The json argument, for example the result of CustomNewsFeedJson.toJsonObject, is
            // handed to render as it is.
            view.render(adInfo, json);
        } catch (Exception e) {
            AdLogger.errorWithException(TAG, "buildView e : ", e);
            // A fresh wrapper is made because the one built inside the try is out of scope here
            // and may never have been created.
            new AdListenerImpl(listener).onAdError(AdError.ERROR_RENDER);
        }
    }

    /**
     * Called for every event before it reaches the caller's listener; the body is empty, so events
     * pass through unchanged.
     */
    final void handleEvent(AdEvent event) {

    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
