/*
 * An immutable pair of whether the ad granted its reward and the id of that ad.
 */
package com.glossomads.sdk;

/** The reward result of a closed rewardable ad. */
public class RewardInfo {

    private final boolean rewarded;
    private final String adId;

    public RewardInfo(boolean rewarded, String adId) {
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
