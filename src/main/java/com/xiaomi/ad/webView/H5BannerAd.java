/*
 * Requests banner ad info through the shared AdCache and renders a chosen response into a
 * NativeAdView. requestAd passes cache results or errors straight to the network listener.
 * buildViewAync wraps the caller's listener in an AdListenerImpl and puts a forwarding listener on
 * a new view. It then looks up the cached NativeAdInfo and renders it with a JSON object that
 * holds the container width and position id. Any failure while building is reported to the caller
 * as ERROR_RENDER.
 */
package com.xiaomi.ad.webView;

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

import org.json.JSONObject;

import java.util.List;

public class H5BannerAd {

    public static final String TAG = H5BannerAd.class.getSimpleName();

    private static final String KEY_CONTAINER_WIDTH = "containerWidth";
    private static final String KEY_POSITION_ID = "positionId";

    private Context mContext;
    private AdCache mAdCache;

    public H5BannerAd(Context context) {
        this.mContext = context;
        mAdCache = AdCache.getInstance(context);
    }

    /**
     * Counts of 10 or more are rejected, so 9 is the largest accepted value and num = 10 throws.
     * That checked Exception leaves through sneakyThrow even though the method declares no throws
     * clause.
     */
    public void requestAd(String positionId, int num, final NativeAdNetworkListener listener) {
        try {
            if(num >= 10) {
                throw new Exception("the num of request should not exceed 10!");
            }

            // The callback runs when the cache answers, so listener must be non-null by then.
            mAdCache.requestCachedAdInfo(positionId, AdType.AD_BANNER, num, new CachedAdInfoCallback() {
                @Override
                public void onGetCachedAdInfoError(AdError error) {
                    listener.onNativeInfoFail(error);
                }

                @Override
                public void onGetCachedAdInfoReturn(List<AdInfoResponse> infoResponses) {
                    listener.onNativeInfoSuccess(infoResponses);
                }
            });
        } catch (Exception e) {
            // sneakyThrow never returns normally; the throw keyword only lets the compiler see
            // that this path ends.
            throw sneakyThrow(e);
        }
    }

    public void buildViewAync(final AdInfoResponse response, int containerWidth, final AdListener listener) {
        try {
            final NativeAdView view = new NativeAdView(mContext, AdType.AD_BANNER);
            final AdListenerImpl impl = new AdListenerImpl(listener);
            view.setAdListener(new AdListener(){

                @Override
                public void onAdLoaded() { impl.onAdLoaded(); }

                @Override
                public void onAdError(AdError error) {
                    // Clears the view's children before notifying, so no partly rendered content
                    // stays visible after an error.
                    AdLogger.error(TAG, "UI error found ! onAdInfoRequestError : " + error);
                    view.removeAllViews();
                    impl.onAdError(error);
                }

                @Override
                public void onAdEvent(AdEvent event) {
                    // Runs before the event reaches the wrapped caller listener.
                    handleEvent(event);

                    impl.onAdEvent(event);
                }

                @Override
                public void onViewCreated(View view) {
                    impl.onViewCreated(view);
                }
            });

            NativeAdInfo info = mAdCache.getNativeAdInfo(response);
            AdLogger.debug(TAG, "response is " + response + ", adinfo is " + info);

            JSONObject contentObj = new JSONObject();
            contentObj.put(KEY_CONTAINER_WIDTH, containerWidth);
            contentObj.put(KEY_POSITION_ID, response.getPositionId());

            view.render(info, contentObj);

        } catch (Exception e) {
            // A fresh wrapper is made here because the failure may come before impl was created.
            AdLogger.errorWithException(TAG, "buildView e : ", e);
            new AdListenerImpl(listener).onAdError(AdError.ERROR_RENDER);
        }
    }

    final void handleEvent(final AdEvent event) {
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the compiler treats the throw as unchecked.
        throw (T) thrown;
    }
}
