/*
 * Mutable per-view record: the placement id and campaign are fixed at construction, size, gravity
 * and the full-screen flag must be set before BaseAdView.bindPlayer() copies them into the player
 * config, and the skipped and rewarded flags are set as the ad ends.
 */
package ad.movie;

import ad.feed.data.Campaign;
import ad.feed.error.AdError;

import com.glossomads.sdk.HorizontalPosition;
import com.glossomads.sdk.VerticalPosition;

/**
 * What one ad view shows: the campaign of a placement, the view's size and place, and how the ad
 * ended (skipped, rewarded, error).
 */
public class AdParams {

    private final String placementId;
    private final Campaign adData;
    /**
     * Width and height stay 0 until set, and bindPlayer copies them into AdConfig as they are, so
     * they must be set first.
     */
    private int width;
    private int height;
    private int gravity;
    /**
     * Decides the player type in bindPlayer: full screen gives REWARD or INTERSTITIAL, otherwise
     * NATIVE_AD.
     */
    private boolean fullScreen;
    private VerticalPosition verticalPosition = VerticalPosition.MIDDLE;
    private HorizontalPosition horizontalPosition = HorizontalPosition.MIDDLE;
    private boolean skipped;
    private boolean rewarded;
    private AdError error;

    public AdParams(String placementId, Campaign adData) {
        this.placementId = placementId;
        this.adData = adData;
    }

    public Campaign getAdData() {
        return adData;
    }

    public String getAdId() {
        // Delegates to the campaign, so the campaign passed to the constructor must not be null.
        return adData.getAdId();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public VerticalPosition getVerticalPosition() {
        return verticalPosition;
    }

    public HorizontalPosition getHorizontalPosition() {
        return horizontalPosition;
    }

    public boolean isSkipped() {
        return skipped;
    }

    /**
     * Separate from BaseAdView's own skipped field; setting either one leaves the other unchanged.
     */
    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setError(AdError error) {
        this.error = error;
    }
}
