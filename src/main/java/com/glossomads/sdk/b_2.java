package com.glossomads.sdk;

/** The reward result of a closed rewardable ad. */
public class b_2 {

    private final boolean rewarded;
    private final String adId;

    public b_2(boolean rewarded, String adId) {
        this.rewarded = rewarded;
        this.adId = adId;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public String getAdId() {
        return adId;
    }
}
