/*
 * Why a request or a render gave no ad: none available, a network failure, or a render failure.
 */
package com.xiaomi.ad.common.pojo;

public enum AdError {
    ERROR_NO_AD, ERROR_NETWORK, ERROR_RENDER
}
