/*
 * The three ways NativeAdView renders an ad: an H5 page, the built-in column, or an app layout.
 */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER, AD_STANDARD_NEWSFEED, AD_CUSTOM_NEWSFEED
}
