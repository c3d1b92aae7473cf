package com.xiaomi.ad;

/**
 * One ad of a position, kept as the JSON text that the server sent.
 */
public class AdInfoResponse {
    /**
     * The position this ad was requested for; every response from one request shares it.
     */
    private final String mPositionId;
    private final String mAdJson;

    public AdInfoResponse(String positionId, String adJson) {
        mPositionId = positionId;
        mAdJson = adJson;
    }

    public String getPositionId() {
        return mPositionId;
    }

    public String getAdJson() {
        return mAdJson;
    }
}
