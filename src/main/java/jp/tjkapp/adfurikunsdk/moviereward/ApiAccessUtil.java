/*
 * Records impressions, finishes and clicks by GETting the server URL plus a path, with the app id,
 * user ad id and request id ahead of the caller's params; send also serves as the plain GET for
 * event URLs.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import ad.util.net.Http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Requests to the mediation server. Each call blocks, so callers run it off the main thread. */
class ApiAccessUtil {

    private static final String TAG = "adfurikun";

    /** The fourth argument is not sent (its one caller passes ""). */
    static void recImpression(String appId, String userAdId, String requestId, String unused,
                              Map<String, String> params) {
        record("/imp", appId, userAdId, requestId, params);
    }

    static void recFinished(String appId, String userAdId, String requestId, Map<String, String> params) {
        record("/finish", appId, userAdId, requestId, params);
    }

    static void recClick(String appId, String userAdId, String requestId, Map<String, String> params) {
        record("/click", appId, userAdId, requestId, params);
    }

    private static void record(String path, String appId, String userAdId, String requestId,
                               Map<String, String> params) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("app_id", appId);
        query.put("user_ad_id", userAdId);
        query.put("request_id", requestId);
        // params must not be null, since putAll on null throws; entries with null values are later
        // dropped by withQuery.
        query.putAll(params);
        send(Http.withQuery(AdfurikunSdk.getInstance().getServerUrl() + path, query));
    }

    /** A GET whose answer only gets logged. */
    static void send(String url) {
        // Only the status is checked; the body is closed unread, and a failure is logged under
        // TAG, never thrown.
        try {
            Http.get(url).close();
            LogUtil.detail(TAG, "GET " + url + " done");
        } catch (IOException e) {
            LogUtil.detail(TAG, "GET " + url + " failed: " + e);
        }
    }
}
