/*
 * Full-screen ad callbacks, each keyed by the ad id; only the finish callback carries an extra
 * flag.
 */
package ad.feed.listener;

/** The app's listener for a full-screen ad. */
public interface VideoAdListener {
    void onGlossomAdsVideoStart(String adId);

    void onGlossomAdsVideoClick(String adId);

    void onGlossomAdsVideoFinish(String adId, boolean isFinished);

    void onGlossomAdsVideoClose(String adId);
}
