/*
 * Builds a news-feed JSON for each of ad types 0 to 2 with every setter called and checks the
 * exact key order and values, then expects type 3 to give no object.
 */
package com.xiaomi.ad.newsFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomNewsFeedJsonTest {

    @Test
    public void eachTypeWritesOnlyItsImageIdsAndTheCommonKeys() {
        // Indexed by type: type 0 writes only big images, type 1 only small images, and type 2
        // only the group list.
        String[] imageKeys = {"adBigImageId\":[6]", "adSmallImageId\":[7]", "adGroupImageId\":[8,9]"};
        for (int type = 0; type < 3; type++) {
            CustomNewsFeedJson json = new CustomNewsFeedJson.Builder(type).setLayoutId(1).setTitleId(2)
                    .setSumaryId(3).setPopularizeId(4).setIsInstallApp(true).setInstallId(5)
                    .setBigImageIds(List.of(6)).setSmallImageIds(List.of(7)).setGroupImageIds(List.of(8, 9))
                    .build();
            // Fields never set still appear, with adDislikeIconId as 0 and adIsEnableDislikeId as
            // false.
            assertEquals("{\"" + imageKeys[type] + ",\"adType\":" + type
                    + ",\"adDislikeIconId\":0,\"adTitleId\":2,\"adSummaryId\":3,\"adLayout\":1,"
                    + "\"adIsInstallAppId\":true,\"appInstallId\":5,\"popularizeId\":4,"
                    + "\"adIsEnableDislikeId\":false}", json.toJsonObject().toString());
        }
        // Type 3 is outside 0 to 2, so toJsonObject yields null.
        assertNull(new CustomNewsFeedJson.Builder(3).build().toJsonObject());
    }
}
