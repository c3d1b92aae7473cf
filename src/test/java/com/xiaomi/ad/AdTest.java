/*
 * Exercises the ad classes against the test host's server under Robolectric: requesting ads per
 * position, the limit on how many, failures, and rendering of each of the three ad types including
 * clicks. Each test starts the server in setUp, and results that arrive later are awaited with
 * TestHost.loopUntil until a condition holds.
 */
package com.xiaomi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private Context mContext;

    /** Keeps what an ad class hands to its caller's listeners. */
    static class Recorder implements NativeAdNetworkListener, AdListener {
        /**
         * Null until a list arrives; request waits for either this or error.
         */
        List<AdInfoResponse> ads;
        /**
         * Set both by a failed request and by a failed render, so one recorder can check either
         * outcome.
         */
        AdError error;
        View view;
        final List<AdEvent> events = new ArrayList<>();

        public void onNativeInfoSuccess(List<AdInfoResponse> responseList) { ads = responseList; }
        public void onNativeInfoFail(AdError adError) { error = adError; }
        public void onAdLoaded() { }
        public void onAdError(AdError adError) { error = adError; }
        public void onAdEvent(AdEvent event) { events.add(event); }
        public void onViewCreated(View adView) { view = adView; }
    }

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts a request with a fresh recorder and waits until it holds ads or an error, so the
     * result is ready when this returns.
     */
    private static Recorder request(Consumer<Recorder> request) throws InterruptedException {
        Recorder recorder = new Recorder();
        request.accept(recorder);
        TestHost.loopUntil(() -> recorder.ads != null || recorder.error != null);
        return recorder;
    }

    /**
     * The three ad classes' requests with the same count, in the order custom, standard, banner,
     * so get(1) is the standard feed.
     */
    private List<BiConsumer<String, Recorder>> adClasses(int num) {
        return List.of((p, r) -> new CustomNewsFeedAd(mContext).requestAd(p, num, r),
                (p, r) -> new StandardNewsFeedAd(mContext).requestAd(p, num, r),
                (p, r) -> new H5BannerAd(mContext).requestAd(p, num, r));
    }

    /**
     * Reads one string field from the ad's raw JSON, to compare with what a view shows.
     */
    private static String field(AdInfoResponse ad, String key) throws Exception {
        return new JSONObject(ad.getAdJson()).getString(key);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void anAdClassGetsItsPositionsAdsThenTheNextFromMemory() throws Exception {
        StandardNewsFeedAd ad = new StandardNewsFeedAd(mContext);
        // Two requests for one ad on the same position are expected to give different ads, because
        // the cache removes each ad it hands out.
        AdInfoResponse first = request(r -> ad.requestAd("standard-feed", 1, r)).ads.get(0);
        List<AdInfoResponse> next = request(r -> ad.requestAd("standard-feed", 1, r)).ads;
        assertEquals("standard-feed", first.getPositionId());
        assertEquals(1, next.size());
        assertNotEquals(field(first, "title"), field(next.get(0), "title"));
    }

    @Test
    public void tenOrMoreIsRefusedBeforeAnyRequest() {
        // With a count of 10, every ad class must throw at once with this message; the recorder is
        // never called.
        for (BiConsumer<String, Recorder> adClass : adClasses(10)) {
            try {
                adClass.accept("banner", new Recorder());
                fail();
            } catch (Exception e) {
                assertEquals("the num of request should not exceed 10!", e.getMessage());
            }
        }
    }

    @Test
    public void positionWithoutAdsAndUnreachableServerFail() throws Exception {
        // The standard feed, asking for two ads.
        BiConsumer<String, Recorder> standard = adClasses(2).get(1);
        // The server has no ads for this position, so the cache reports ERROR_NO_AD.
        assertEquals(AdError.ERROR_NO_AD, request(r -> standard.accept("no-such-position", r)).error);
        // Nothing listens on port 1 of localhost, so the fetch fails and the cache reports
        // ERROR_NETWORK.
        System.setProperty("ad.server", "http://127.0.0.1:1");
        assertEquals(AdError.ERROR_NETWORK, request(r -> standard.accept("unreached-position", r)).error);
    }

    @Test
    public void customNewsFeedBindsTheAppsLayoutAndAClickOpensTheLandingPage() throws Exception {
        CustomNewsFeedAd ad = new CustomNewsFeedAd(mContext);
        AdInfoResponse response = request(r -> ad.requestAd("custom-feed", 1, r)).ads.get(0);
        Recorder shown = new Recorder();
        // Type 0 with the platform's list-item layout: text1 takes the title and the icon takes
        // the first image.
        ad.buildViewAync(response, new CustomNewsFeedJson.Builder(0).setLayoutId(android.R.layout.activity_list_item)
                .setTitleId(android.R.id.text1).setBigImageIds(List.of(android.R.id.icon)).build().toJsonObject(), shown);
        assertEquals(field(response, "title"), text(shown.view.findViewById(android.R.id.text1)));
        ImageView icon = shown.view.findViewById(android.R.id.icon);
        // The image is set later from the executor, so the test waits for it.
        TestHost.loopUntil(() -> icon.getDrawable() != null);

        // A click on the ad view opens the landing page as an ACTION_VIEW intent, which
        // Robolectric records instead of launching.
        shown.view.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(field(response, "landingPageUrl"), intent.getDataString());
        // The view event is reported during rendering, before the click.
        assertEquals(List.of(AdEvent.EVENT_VIEW, AdEvent.EVENT_CLICK), shown.events);
    }

    @Test
    public void standardNewsFeedShowsTheAdContainerWide() throws Exception {
        StandardNewsFeedAd ad = new StandardNewsFeedAd(mContext);
        AdInfoResponse response = request(r -> ad.requestAd("standard-feed", 1, r)).ads.get(0);
        Recorder shown = new Recorder();
        // The view is read right after the call, so the listener is expected to have been called
        // already.
        ad.buildViewAync(response, 300, shown);
        // The ad view's first child is the column, whose width is the 300 passed.
        ViewGroup layout = (ViewGroup) ((ViewGroup) shown.view).getChildAt(0);
        assertEquals(300, layout.getLayoutParams().width);
        assertEquals(field(response, "title"), text(layout.getChildAt(0)));
        // The summary is child 2 because the image takes child 1.
        assertEquals(field(response, "summary"), text(layout.getChildAt(2)));
        TestHost.loopUntil(() -> ((ImageView) layout.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void bannerLoadsItsPageWithThePositionId() throws Exception {
        H5BannerAd ad = new H5BannerAd(mContext);
        AdInfoResponse response = request(r -> ad.requestAd("banner", 1, r)).ads.get(0);
        Recorder shown = new Recorder();
        ad.buildViewAync(response, 320, shown);
        // The WebView is the ad view's first child, sized to the 320 passed.
        WebView webView = (WebView) ((ViewGroup) shown.view).getChildAt(0);
        assertEquals(320, webView.getLayoutParams().width);
        // The ad's h5Url already has a query, so positionId is joined with &; Robolectric records
        // the URL instead of loading it.
        assertEquals(field(response, "h5Url") + "&positionId=banner", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void unusableCustomJsonGivesRenderError() throws Exception {
        CustomNewsFeedAd ad = new CustomNewsFeedAd(mContext);
        AdInfoResponse response = request(r -> ad.requestAd("custom-feed", 1, r)).ads.get(0);
        // an unknown type gives no JSON; a builder with no layout gives layout 0; an image is no title
        for (CustomNewsFeedJson.Builder json : List.of(new CustomNewsFeedJson.Builder(3),
                new CustomNewsFeedJson.Builder(0).setTitleId(android.R.id.text1),
                new CustomNewsFeedJson.Builder(0).setLayoutId(android.R.layout.activity_list_item).setTitleId(android.R.id.icon))) {
            // Each bad setup must report ERROR_RENDER and no view, with a fresh recorder for each
            // case.
            Recorder shown = new Recorder();
            // The same response is rendered each time; only the JSON settings differ.
            ad.buildViewAync(response, json.build().toJsonObject(), shown);
            assertEquals(AdError.ERROR_RENDER, shown.error);
            assertNull(shown.view);
        }
    }
}
