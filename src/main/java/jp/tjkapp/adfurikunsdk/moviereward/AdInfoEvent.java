/*
 * Holds one event's URL and interval as parsed by AdInfo; EventType names the event kinds and the
 * keys they have in the document's events object.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/** Where the ad-info document wants one kind of event sent. */
class AdInfoEvent {

    private final String url;
    private final int interval;

    AdInfoEvent(String url, int interval) {
        this.url = url;
        this.interval = interval;
    }

    String getUrl() {
        return url;
    }

    /** Seconds; AD_NOFILL uses it as the time without a prepared ad before a no-fill is sent. */
    int getInterval() {
        return interval;
    }

    /**
     * AdfurikunEventTracker looks each kind up by getKey, so a key must match the document's
     * spelling.
     */
    enum EventType {
        APP_INIT("app_init"),
        AD_LOOKUP("ad_lookup"),
        AD_READY("ad_ready"),
        AD_FILL("ad_fill"),
        AD_NOFILL("ad_nofill"),
        VIDEO_ERROR("video_error");

        private final String key;

        EventType(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }
    }
}
