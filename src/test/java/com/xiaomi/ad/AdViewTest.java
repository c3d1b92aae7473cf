package com.xiaomi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.newsFeed.CustomNewsFeedAd;
import com.xiaomi.ad.newsFeed.CustomNewsFeedJson;
import com.xiaomi.ad.newsFeed.StandardNewsFeedAd;
import com.xiaomi.ad.webView.H5BannerAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        mContext = RuntimeEnvironment.getApplication();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void customNewsFeedBindsTheAppsLayout() throws Exception {
        CustomNewsFeedAd ad = new CustomNewsFeedAd(mContext);
        AdInfoResponse response = Recorder.of(r -> ad.requestAd("custom-feed", 1, r)).ads.get(0);
        JSONObject json = new CustomNewsFeedJson.Builder(0).setLayoutId(android.R.layout.activity_list_item)
                .setTitleId(android.R.id.text1).setBigImageIds(List.of(android.R.id.icon)).build().toJsonObject();
        Recorder shown = new Recorder();
        ad.buildViewAync(response, json, shown);
        assertEquals(new JSONObject(response.getAdJson()).getString("title"),
                text(shown.view.findViewById(android.R.id.text1)));
        ImageView icon = shown.view.findViewById(android.R.id.icon);
        TestHost.loopUntil(() -> icon.getDrawable() != null);
        assertEquals(List.of(AdEvent.EVENT_VIEW), shown.events);
    }

    private LinearLayout showStandardAd(Recorder shown, JSONObject[] ad) throws Exception {
        StandardNewsFeedAd standard = new StandardNewsFeedAd(mContext);
        AdInfoResponse response = Recorder.of(r -> standard.requestAd("standard-feed", 1, r)).ads.get(0);
        ad[0] = new JSONObject(response.getAdJson());
        standard.buildViewAync(response, 300, shown);
        return (LinearLayout) ((ViewGroup) shown.view).getChildAt(0);
    }

    @Test
    public void standardNewsFeedShowsTheAdContainerWide() throws Exception {
        JSONObject[] ad = new JSONObject[1];
        LinearLayout layout = showStandardAd(new Recorder(), ad);
        assertEquals(300, layout.getLayoutParams().width);
        assertEquals(ad[0].getString("title"), text(layout.getChildAt(0)));
        assertEquals(ad[0].getString("summary"), text(layout.getChildAt(2)));
        TestHost.loopUntil(() -> ((ImageView) layout.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void clickOpensTheLandingPage() throws Exception {
        JSONObject[] ad = new JSONObject[1];
        Recorder shown = new Recorder();
        showStandardAd(shown, ad);
        shown.view.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ad[0].getString("landingPageUrl"), intent.getDataString());
        assertEquals(List.of(AdEvent.EVENT_VIEW, AdEvent.EVENT_CLICK), shown.events);
    }

    @Test
    public void bannerLoadsItsPageWithThePositionId() throws Exception {
        H5BannerAd ad = new H5BannerAd(mContext);
        AdInfoResponse response = Recorder.of(r -> ad.requestAd("banner", 1, r)).ads.get(0);
        Recorder shown = new Recorder();
        ad.buildViewAync(response, 320, shown);
        WebView webView = (WebView) ((ViewGroup) shown.view).getChildAt(0);
        assertEquals(320, webView.getLayoutParams().width);
        assertEquals(new JSONObject(response.getAdJson()).getString("h5Url") + "&positionId=banner",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void unusableCustomJsonGivesRenderError() throws Exception {
        CustomNewsFeedAd ad = new CustomNewsFeedAd(mContext);
        AdInfoResponse response = Recorder.of(r -> ad.requestAd("custom-feed", 1, r)).ads.get(0);
        for (CustomNewsFeedJson.Builder json : List.of(new CustomNewsFeedJson.Builder(3),
                new CustomNewsFeedJson.Builder(0).setTitleId(android.R.id.text1))) {
            Recorder shown = new Recorder();
            ad.buildViewAync(response, json.build().toJsonObject(), shown);
            assertEquals(AdError.ERROR_RENDER, shown.error);
            assertNull(shown.view);
        }
    }
}
