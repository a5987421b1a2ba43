/*
 * Immutable skip settings of a campaign; BaseAdView passes the delay to the player, where a
 * negative delay turns skipping off.
 */
package ad.feed.data;

/** The skip tracking URL and the delay, in seconds, before skipping is offered. */
public class SkipConfig {

    private final String trackingUrl;
    private final int delay;

    SkipConfig(String trackingUrl, int delay) {
        this.trackingUrl = trackingUrl;
        this.delay = delay;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public int getDelay() {
        return delay;
    }
}
