/*
 * What a shown ad reports to its listener: it was displayed, or it was clicked.
 */
package com.xiaomi.ad.common.pojo;

public enum AdEvent {
    EVENT_VIEW, EVENT_CLICK
}
