/*
 * An ad's content as parsed by AdCache.getNativeAdInfo and read by NativeAdView when it renders
 * and handles clicks.
 */
package com.xiaomi.ad.common.pojo;

import java.util.List;

/**
 * What a rendered ad shows.
 */
public class NativeAdInfo {
    public final String title;
    public final String summary;
    public final List<String> imgUrls;
    public final String landingPageUrl;
    /**
     * Null when the ad has none; only the banner rendering needs it.
     */
    public final String h5Url;

    public NativeAdInfo(String title, String summary, List<String> imgUrls, String landingPageUrl, String h5Url) {
        this.title = title;
        this.summary = summary;
        this.imgUrls = imgUrls;
        this.landingPageUrl = landingPageUrl;
        this.h5Url = h5Url;
    }
}
