/*
 * Single-method callback whose RewardInfo argument type is imported from the SDK package.
 */
package ad.feed.listener;

import com.glossomads.sdk.RewardInfo;

/** Told whether a closed rewardable ad earned its reward. */
public interface AdRewardListener {
    void onGlossomAdsAdReward(RewardInfo reward);
}
