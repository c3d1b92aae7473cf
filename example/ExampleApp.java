/* The library's example: an app's Activity showing four ads, run and printed by the host's part. */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.ad.AdInfoResponse;
import com.xiaomi.ad.AdListenerImpl;
import com.xiaomi.ad.NativeAdNetworkListener;
import com.xiaomi.ad.TestHost;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.newsFeed.CustomNewsFeedAd;
import com.xiaomi.ad.newsFeed.CustomNewsFeedJson;
import com.xiaomi.ad.newsFeed.StandardNewsFeedAd;
import com.xiaomi.ad.webView.H5BannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Runs AdActivity under Robolectric against the test host's server, waits until the ads' images
 * have loaded, then prints what the ads show.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * Requests ads for three positions when created and, as each list of ads arrives, builds a
     * view for every ad and stacks the views in one vertical layout.
     */
    public static class AdActivity extends Activity implements NativeAdNetworkListener {
        LinearLayout mScreen;
        /**
         * Wraps a null listener, so load, error and event calls do nothing; only a created view is
         * acted on, by appending it to mScreen.
         */
        private final AdListenerImpl mShowView = new AdListenerImpl(null) {
            @Override
            public void onViewCreated(View view) {
                mScreen.addView(view);
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mScreen = new LinearLayout(this);
            mScreen.setOrientation(LinearLayout.VERTICAL);
            setContentView(mScreen);
            // The activity is the listener for all three requests, which ask for one custom-feed
            // ad, two standard-feed ads and one banner, four ads in all.
            new CustomNewsFeedAd(this).requestAd("custom-feed", 1, this);
            new StandardNewsFeedAd(this).requestAd("standard-feed", 2, this);
            new H5BannerAd(this).requestAd("banner", 1, this);
        }

        @Override
        public void onNativeInfoSuccess(List<AdInfoResponse> responseList) {
            // Each ad is routed by its position id; any id other than the two feed ids is built as
            // a banner.
            for (AdInfoResponse response : responseList) {
                switch (response.getPositionId()) {
                    // Type 0 selects the big-image ids in NativeAdView's KEY_IMAGE_IDS, so the
                    // icon set here receives the ad's first image URL, and text1 receives the
                    // title.
                    case "custom-feed" -> new CustomNewsFeedAd(this).buildViewAync(response,
                            new CustomNewsFeedJson.Builder(0).setLayoutId(android.R.layout.activity_list_item)
                                    .setTitleId(android.R.id.text1).setBigImageIds(List.of(android.R.id.icon))
                                    .build().toJsonObject(), mShowView);
                    // 720 becomes the width, in pixels, of the ad's content, as the tests check
                    // for other widths.
                    case "standard-feed" -> new StandardNewsFeedAd(this).buildViewAync(response, 720, mShowView);
                    default -> new H5BannerAd(this).buildViewAync(response, 720, mShowView);
                }
            }
        }

        @Override
        public void onNativeInfoFail(AdError adError) {
            setTitle("No ad: " + adError);
        }
    }

    @Test
    public void run() throws Exception {
        TestHost.startServer();
        // setupActivity runs onCreate, which sends the requests, so the server must already be
        // started.
        ViewGroup screen = Robolectric.setupActivity(AdActivity.class).mScreen;
        // Three is the most image views these ads can fill: the custom layout's one icon plus one
        // image per standard-feed ad, while the banner is a WebView. An image counts only once its
        // drawable is set.
        TestHost.loopUntil(() -> describe(screen).lines().filter("image"::equals).count() == 3);
        System.out.print(describe(screen));
    }

    /**
     * Flattens a view tree into lines, depth first in child order: each TextView's text, "image"
     * for each ImageView that has a drawable, and each WebView's URL.
     */
    private static String describe(View view) {
        if (view instanceof TextView text) {
            return text.getText() + "\n";
        } else if (view instanceof ImageView image) {
            return image.getDrawable() == null ? "" : "image\n";
        } else if (view instanceof WebView webView) {
            return webView.getUrl() + "\n";
        }
        // Every view not matched above must be a ViewGroup, or the cast throws.
        String shown = "";
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            shown += describe(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }
}
