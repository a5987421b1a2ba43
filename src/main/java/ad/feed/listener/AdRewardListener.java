package ad.feed.listener;

import com.glossomads.sdk.b_2;

/** Told whether a closed rewardable ad earned its reward. */
public interface AdRewardListener {
    void onGlossomAdsAdReward(b_2 reward);
}
