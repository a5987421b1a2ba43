/*
 * Turns mediator events into GET requests: each public method collects its event-specific values
 * in insertion order and passes them to send. send finds the event's URL in the active ad-info
 * document, puts the mediator's ids first and fires ApiAccessUtil.send on a new thread. Nothing is
 * retried or reported back to the caller.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import ad.util.net.Http;

import sdk.common.util.DisplayUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the mediator's events to the URLs its ad-info document gives. An event the document has
 * no URL for is not sent.
 */
final class AdfurikunEventTracker {

    /**
     * The tracker holds no state, so this single instance can serve every mediator.
     */
    static final AdfurikunEventTracker INSTANCE = new AdfurikunEventTracker();

    private AdfurikunEventTracker() {
    }

    void sendAppInit(MovieMediatorCommon mediator) {
        send(mediator, AdInfoEvent.EventType.APP_INIT, new LinkedHashMap<String, String>());
    }

    void sendAdLookup(MovieMediatorCommon mediator, String adnetworkKey) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("adnetwork_key", adnetworkKey);
        send(mediator, AdInfoEvent.EventType.AD_LOOKUP, values);
    }

    void sendAdReady(MovieMediatorCommon mediator, String adnetworkKey, int retryCount, long tryTime) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("adnetwork_key", adnetworkKey);
        values.put("retry_count", String.valueOf(retryCount));
        values.put("try_time", String.valueOf(tryTime));
        send(mediator, AdInfoEvent.EventType.AD_READY, values);
    }

    void sendAdFill(MovieMediatorCommon mediator) {
        send(mediator, AdInfoEvent.EventType.AD_FILL, new LinkedHashMap<String, String>());
    }

    void sendAdNoFill(MovieMediatorCommon mediator, long elapsed) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("elapsed", String.valueOf(elapsed));
        send(mediator, AdInfoEvent.EventType.AD_NOFILL, values);
    }

    void sendVideoError(MovieMediatorCommon mediator, String adnetworkKey, EventErrorInfo error) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("adnetwork_key", adnetworkKey);
        values.put("error_kind", error.kind);
        // A null code or message is kept as null here and then dropped by withQuery, so those
        // parameters are absent from the URL.
        values.put("error_code", error.code == null ? null : String.valueOf(error.code));
        values.put("error_message", error.message);
        send(mediator, AdInfoEvent.EventType.VIDEO_ERROR, values);
    }

    /** Adds the mediator's app id, session hash and device id to the values; GETs off the caller's thread. */
    private void send(MovieMediatorCommon mediator, AdInfoEvent.EventType type, Map<String, String> values) {
        AdInfo adInfo = mediator.getInfo.getActiveAdInfo();
        // No document yet, an event kind absent from it, or a URL failing the isEmpty check all
        // end the send silently.
        AdInfoEvent event = adInfo == null ? null : adInfo.adInfoEventMap.get(type.getKey());
        if (event == null || DisplayUtils.isEmpty(event.getUrl())) {
            return;
        }
        Map<String, String> query = new LinkedHashMap<>();
        query.put("app_id", mediator.appId);
        query.put("session", mediator.sessionHash);
        query.put("device_id", mediator.deviceId);
        // The mediator's ids come first in the query, then the event values, e.g. sendAdReady(m,
        // "nw", 2, 2500) appends adnetwork_key=nw&retry_count=2&try_time=2500 after app_id,
        // session and device_id.
        query.putAll(values);
        final String url = Http.withQuery(event.getUrl(), query);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiAccessUtil.send(url);
            }
        }).start();
    }
}
