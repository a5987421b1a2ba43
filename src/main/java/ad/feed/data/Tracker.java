/*
 * Immutable pair of a playback second and the URL to call then; only ad.feed.data code can build
 * one.
 */
package ad.feed.data;

/** A progress tracking URL, due at getTime() seconds of playback. */
public class Tracker {

    private final int time;
    private final String url;

    Tracker(int time, String url) {
        this.time = time;
        this.url = url;
    }

    public int getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}
