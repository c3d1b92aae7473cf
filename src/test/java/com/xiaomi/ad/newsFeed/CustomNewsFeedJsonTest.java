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
        String[] imageKeys = {"adBigImageId", "adSmallImageId", "adGroupImageId"};
        for (int type = 0; type < 3; type++) {
            CustomNewsFeedJson json = new CustomNewsFeedJson.Builder(type).setLayoutId(1).setTitleId(2)
                    .setSumaryId(3).setPopularizeId(4).setIsInstallApp(true).setInstallId(5)
                    .setBigImageIds(List.of(6)).setSmallImageIds(List.of(7)).setGroupImageIds(List.of(8, 9))
                    .build();
            String[] ids = {"[6]", "[7]", "[8,9]"};
            assertEquals("{\"" + imageKeys[type] + "\":" + ids[type] + ",\"adType\":" + type
                    + ",\"adDislikeIconId\":0,\"adTitleId\":2,\"adSummaryId\":3,\"adLayout\":1,"
                    + "\"adIsInstallAppId\":true,\"appInstallId\":5,\"popularizeId\":4,"
                    + "\"adIsEnableDislikeId\":false}", json.toJsonObject().toString());
        }
    }

    @Test
    public void unknownTypeGivesNullAndAForeignImageSetterIsIgnored() {
        assertNull(new CustomNewsFeedJson.Builder(3).build().toJsonObject());
        CustomNewsFeedJson.Builder builder = new CustomNewsFeedJson.Builder(1).setSmallImageIds(List.of(7));
        builder.setBigImageIds(List.of(6)).setGroupImageIds(List.of(8));
        assertEquals("[7]", builder.build().toJsonObject().optJSONArray("adSmallImageId").toString());
    }
}
