package jp.tjkapp.adfurikunsdk.moviereward;

import ad.util.net.Http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
        query.putAll(params);
        send(withQuery(AdfurikunSdk.getInstance().getServerUrl() + path, query));
    }

    /** A GET whose answer only gets logged. */
    static void send(String url) {
        try {
            Http.get(url).close();
            LogUtil.detail(TAG, "GET " + url + " done");
        } catch (IOException e) {
            LogUtil.detail(TAG, "GET " + url + " failed: " + e);
        }
    }

    /** Appends each entry with a non-null value, URL-encoded, to the URL's query. */
    static String withQuery(String url, Map<String, String> query) {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getValue() != null) {
                    sb.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
