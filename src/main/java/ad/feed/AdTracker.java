/*
 * Maps an ad lifecycle event to the matching tracking URL on a campaign and hands that URL, with
 * optional macro values, to EventTracker. The public overloads build the macro map (playback
 * seconds or played point) and pass it to the private dispatcher. The dispatcher does nothing for
 * a null campaign, for an event with no URL, or for an empty URL.
 */
package ad.feed;

import ad.feed.data.Campaign;
import ad.util.core.DisplayUtils;
import ad.util.net.EventTracker;

import java.util.HashMap;

public class AdTracker {

    public static void track(Campaign adData, AdEvent eventType) {
        // The null argument selects the HashMap overload, so the event is sent without macro
        // values.
        track(adData, eventType, null);
    }


    public static void track(Campaign campaign, AdEvent eventType, int progressMS) {
        HashMap<String, String> params = new HashMap<>();
        // Converts milliseconds to whole seconds by integer division, so 2500 ms becomes "2" and
        // 999 ms becomes "0".
        params.put("__EVENT_SEC__", String.valueOf(progressMS / 1000));
        track(campaign, eventType, params);
    }


    private static void track(Campaign campaign, AdEvent eventType, HashMap<String, String> params) {
        if (campaign == null) return;
        String url;
        switch (eventType) {
            case AD_START:
                url = campaign.getStartUrl();
                break;
            case AD_CLICK:
                url = campaign.getClickUrl();
                break;
            case AD_PAUSE:
                url = campaign.getPauseUrl();
                break;
            case AD_RESUME:
                url = campaign.getResumeUrl();
                break;
            case AD_FINISH:
                url = campaign.getFinishUrl();
                break;
            case AD_ERROR:
                url = campaign.getErrorUrl();
                break;
            case AD_SKIP:
                url = campaign.getSkipConfig().getTrackingUrl();
                break;
            case AD_POINT:
                url = campaign.getPointUrl();
                break;
            // AD_NONE, AD_PLAYBACK and AD_CLOSE have no URL here, so nothing is sent for them.
            default:
                url = null;
                break;
        }
        if (DisplayUtils.isNotEmptyText(url)) {
            EventTracker.send(url, params);
        }
    }


    /**
     * Sends the URL as it is (no macros), for a non-null campaign and a non-empty URL.
     */
    public static void track(Campaign campaign, String url) {
        if (campaign != null && DisplayUtils.isNotEmptyText(url)) {
            EventTracker.send(url, null);
        }
    }


    public static void trackPlayedPoint(Campaign campaign, String playedTime) {
        HashMap<String, String> params = new HashMap<>();
        // The played time is passed unchanged as the macro value, and the request goes to the
        // campaign's point URL.
        params.put("__PLAYED_POINT__", playedTime);
        track(campaign, AdEvent.AD_POINT, params);
    }


    public enum AdEvent {AD_NONE, AD_START, AD_PLAYBACK, AD_PAUSE, AD_RESUME,
        AD_SKIP, AD_FINISH, AD_CLOSE, AD_CLICK, AD_POINT, AD_ERROR}


}
