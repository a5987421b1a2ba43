/*
 * Immutable holder for a campaign's clickable banner; the package-private constructor means only
 * ad.feed.data code builds one, and BaseAdView copies its three values into the player's clickable
 * card data.
 */
package ad.feed.data;

/**
 * The campaign's clickable banner: its URL, its position (a ClickableCardData.Position index) and
 * the delay, in seconds, before it shows.
 */
public class ClickableBanner {

    private final String url;
    private final int position;
    private final int delay;

    ClickableBanner(String url, int position, int delay) {
        this.url = url;
        this.position = position;
        this.delay = delay;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }

    public int getDelay() {
        return delay;
    }
}
