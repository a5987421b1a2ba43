/*
 * The placement formats: FEED for feed ads and REWARD for the full-screen ads SugarAdManager
 * shows.
 */
package ad.feed.data;

public enum AdFormat {
    FEED,
    REWARD,
}
