/*
 * Builds the view for one ad, choosing by its AdType among three renderings: a layout the app
 * supplies with its view ids named in JSON, a built-in title, image and summary column, or a
 * WebView page. render stores the ad's data and draws it, then reports the view and a view event
 * to the listener, or a render error instead. setAdListener must come before render, which calls
 * the listener. Images load on the SDK's executor and are set on the main thread later, so a view
 * can be reported before its images appear. A click opens the ad's landing page and reports a
 * click event.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.AdLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows one ad of its type and tells the listener when it is shown or clicked.
 */
public class NativeAdView extends FrameLayout {
    private static final String TAG = "NativeAdView";
    /**
     * Used by the standard and banner renderings as the content's layout width in pixels.
     */
    private static final String KEY_CONTAINER_WIDTH = "containerWidth";
    // indexed by CustomNewsFeedJson's types: big, small, group
    private static final String[] KEY_IMAGE_IDS = {"adBigImageId", "adSmallImageId", "adGroupImageId"};

    private final AdType mType;
    private AdListener mListener;
    /**
     * Set at the start of render, even when null, and read later by the click handler.
     */
    private NativeAdInfo mInfo;

    public NativeAdView(Context context, AdType type) {
        super(context);
        mType = type;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * json holds the settings for the type: the layout and view ids for a custom feed, otherwise
     * the container width, plus positionId for a banner.
     */
    public void render(NativeAdInfo info, JSONObject json) {
        mInfo = info;
        try {
            // Null input is turned into a JSONException so it takes the same error path as bad
            // JSON.
            if (info == null || json == null) {
                throw new JSONException("nothing to render");
            }
            if (mType == AdType.AD_CUSTOM_NEWSFEED) {
                renderCustom(json);
            } else if (mType == AdType.AD_STANDARD_NEWSFEED) {
                renderStandard(json.getInt(KEY_CONTAINER_WIDTH));
            } else {
                renderBanner(json.getInt(KEY_CONTAINER_WIDTH), json.getString("positionId"));
            }
        } catch (JSONException | Resources.NotFoundException e) {
            AdLogger.errorWithException(TAG, "render failed", e);
            mListener.onAdError(AdError.ERROR_RENDER);
            return;
        }
        // The view is reported before the view event, and only when rendering finished without a
        // caught error.
        mListener.onViewCreated(this);
        mListener.onAdEvent(AdEvent.EVENT_VIEW);
    }

    /**
     * Inflates the app's layout into this view and fills the views whose ids the JSON names; an id
     * missing from the layout is skipped, because findViewById then returns null and the helpers
     * ignore null.
     */
    private void renderCustom(JSONObject json) throws JSONException {
        LayoutInflater.from(getContext()).inflate(json.getInt("adLayout"), this, true);
        setText(findViewById(json.getInt("adTitleId")), mInfo.title);
        setText(findViewById(json.getInt("adSummaryId")), mInfo.summary);
        // adType indexes KEY_IMAGE_IDS, so adType 1 reads adSmallImageId. Ids and URLs pair by
        // position and the shorter list sets the count: 3 ids and 2 URLs load 2 images.
        JSONArray imageIds = json.getJSONArray(KEY_IMAGE_IDS[json.getInt("adType")]);
        for (int i = 0; i < imageIds.length() && i < mInfo.imgUrls.size(); i++) {
            loadImage(findViewById(imageIds.getInt(i)), mInfo.imgUrls.get(i));
        }
        show(findViewById(json.getInt("popularizeId")));
        View install = findViewById(json.getInt("appInstallId"));
        // The install view is shown and made clickable only when the JSON flag is true and the
        // layout has that view.
        if (json.getBoolean("adIsInstallAppId") && install != null) {
            show(install);
            install.setOnClickListener(v -> onAdClick());
        }
        // The whole ad is clickable as well, so a click on the ad or on the install view opens the
        // landing page.
        setOnClickListener(v -> onAdClick());
    }

    /**
     * Builds a vertical column of the title, the first image if there is one, and the summary;
     * with no image, the summary is the second child rather than the third.
     */
    private void renderStandard(int width) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        setText(title, mInfo.title);
        layout.addView(title);
        if (!mInfo.imgUrls.isEmpty()) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            layout.addView(image);
            loadImage(image, mInfo.imgUrls.get(0));
        }
        TextView summary = new TextView(getContext());
        setText(summary, mInfo.summary);
        layout.addView(summary);
        addView(layout, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> onAdClick());
    }

    /**
     * Loads the ad's H5 page with positionId added; a link followed inside the page is not loaded
     * but counts as a click on the ad.
     */
    private void renderBanner(int width, String positionId) throws JSONException {
        // An ad without h5Url cannot be shown as a banner, so it fails render the same way bad
        // JSON does.
        if (mInfo.h5Url == null) {
            throw new JSONException("no h5Url");
        }
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onAdClick();
                return true;
            }
        });
        addView(webView, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        // appendQueryParameter encodes the id and joins it with & when the URL already has a
        // query: a page at ...?a=1 loads as ...?a=1&positionId=banner.
        webView.loadUrl(Uri.parse(mInfo.h5Url).buildUpon()
                .appendQueryParameter("positionId", positionId).build().toString());
    }

    /**
     * Opens the landing page in whatever app handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed
     * because the context may be an application context rather than an activity. The click is
     * reported afterwards.
     */
    private void onAdClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mInfo.landingPageUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        mListener.onAdEvent(AdEvent.EVENT_CLICK);
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    private static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads and decodes on the executor, then sets the bitmap on the main thread, where views
     * may be changed. A failed download is logged and the view keeps its current image.
     */
    private static void loadImage(final ImageView view, final String url) {
        if (view == null) {
            return;
        }
        SdkConfig.EXECUTOR.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                SdkConfig.runOnMainThread(() -> view.setImageBitmap(bitmap));
            } catch (IOException e) {
                AdLogger.errorWithException(TAG, "load image " + url + " failed", e);
            }
        });
    }
}
