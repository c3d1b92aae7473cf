package com.xiaomi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.newsFeed.CustomNewsFeedAd;
import com.xiaomi.ad.newsFeed.StandardNewsFeedAd;
import com.xiaomi.ad.webView.H5BannerAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        mContext = RuntimeEnvironment.getApplication();
    }

    private static Recorder request(BiConsumer<String, Recorder> adClass, String positionId) throws Exception {
        return Recorder.of(recorder -> adClass.accept(positionId, recorder));
    }

    private List<BiConsumer<String, Recorder>> adClasses(int num) {
        return List.of((p, r) -> new CustomNewsFeedAd(mContext).requestAd(p, num, r),
                (p, r) -> new StandardNewsFeedAd(mContext).requestAd(p, num, r),
                (p, r) -> new H5BannerAd(mContext).requestAd(p, num, r));
    }

    @Test
    public void eachAdClassGetsItsPositionsAdsThenTheNextFromMemory() throws Exception {
        String[] positions = {"custom-feed", "standard-feed", "banner"};
        for (int i = 0; i < positions.length; i++) {
            Recorder first = request(adClasses(1).get(i), positions[i]);
            Recorder next = request(adClasses(1).get(i), positions[i]);
            assertEquals(1, first.ads.size());
            assertEquals(positions[i], first.ads.get(0).getPositionId());
            assertEquals(positions[i], next.ads.get(0).getPositionId());
            assertNotEquals(new JSONObject(first.ads.get(0).getAdJson()).getString("title"),
                    new JSONObject(next.ads.get(0).getAdJson()).getString("title"));
        }
    }

    @Test
    public void tenOrMoreIsRefusedBeforeAnyRequest() {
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
        BiConsumer<String, Recorder> standard = adClasses(2).get(1);
        assertEquals(AdError.ERROR_NO_AD, request(standard, "no-such-position").error);
        System.setProperty("ad.server", "http://127.0.0.1:1");
        assertEquals(AdError.ERROR_NETWORK, request(standard, "unreached-position").error);
    }
}
