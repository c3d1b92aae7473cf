package com.xiaomi.ad.common.pojo;

/**
 * Why an ad could not be had or shown; its name says what failed.
 */
public enum AdError {
    ERROR_NO_AD, ERROR_NETWORK, ERROR_RENDER
}
