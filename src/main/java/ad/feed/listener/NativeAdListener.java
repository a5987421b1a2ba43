/*
 * Callbacks for a feed ad: load results and errors use SDK info types, while playback start and
 * finish pass only the ad id.
 */
package ad.feed.listener;

import com.glossomads.sdk.AdLoadInfo;
import com.glossomads.sdk.ErrorInfo;

/** The app's listener for a feed ad. */
public interface NativeAdListener {
    void onGlossomAdsLoadFinish(AdLoadInfo info);

    void onGlossomAdsError(ErrorInfo.Code code);

    void onGlossomAdsVideoStart(String adId);

    void onGlossomAdsVideoFinish(String adId);
}
