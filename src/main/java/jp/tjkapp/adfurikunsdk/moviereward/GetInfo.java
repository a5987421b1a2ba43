/*
 * Fetches and caches one app id's ad-info document. getAdInfo serves the cached copy while it is
 * fresh and otherwise calls forceUpdate, which GETs /getinfo/<appId> from the configured server,
 * parses it and tells the listener. Both block on the network, so they belong off the main thread;
 * destroy stops later fetches.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.SystemClock;

import ad.util.net.Http;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Fetches the ad-info document of one app id and keeps the last one it got. */
class GetInfo {

    /** How long a kept document counts as fresh under SDK_SETTINGS. */
    private static final long SDK_EXPIRATION_MS = 60 * 60 * 1000L;

    private final String appId;
    private final String deviceId;
    private final int adType;
    private GetInfoListener listener;
    private AdInfo adInfo;
    private long fetchedAt;
    /**
     * volatile so that a destroy on one thread stops a forceUpdate started afterwards on another.
     */
    private volatile boolean canceled;

    GetInfo(String appId, String deviceId, int adType) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.adType = adType;
    }

    void setGetInfoListener(GetInfoListener listener) {
        this.listener = listener;
    }

    /** The kept document while it is fresh under the given settings, else a new fetch (null on failure). */
    AdInfo getAdInfo(CacheExpirationSettings settings) {
        if (adInfo != null) {
            long expiration = settings == CacheExpirationSettings.SERVER_SETTINGS
                    ? adInfo.getExpirationMs() : SDK_EXPIRATION_MS;
            // elapsedRealtime ignores wall-clock changes; e.g. with expiration_sec 300, a document
            // fetched at 10000 stays fresh until 310000.
            if (SystemClock.elapsedRealtime() - fetchedAt < expiration) {
                return adInfo;
            }
        }
        return forceUpdate();
    }

    /** Fetches the document now; tells the listener, and returns it or null. */
    AdInfo forceUpdate() {
        // A canceled fetch returns null without telling the listener.
        if (canceled) {
            return null;
        }
        Map<String, String> query = new LinkedHashMap<>();
        query.put("device_id", deviceId);
        query.put("ad_type", String.valueOf(adType));
        String url = Http.withQuery(AdfurikunSdk.getInstance().getServerUrl() + "/getinfo/" + appId, query);
        AdInfo fetched;
        try {
            fetched = new AdInfo(new JSONObject(Http.getText(url)));
        } catch (Exception e) {
            notifyFail(-1, e.toString(), e);
            return null;
        }
        // The document is stored before updateSuccess, so the listener already sees it through
        // getActiveAdInfo.
        adInfo = fetched;
        fetchedAt = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.updateSuccess(fetched);
        }
        return fetched;
    }

    private void notifyFail(int code, String info, Exception e) {
        if (listener != null) {
            listener.updateFail(code, info, e);
        }
    }

    /** The document in use: the last one fetched. */
    AdInfo getActiveAdInfo() {
        return adInfo;
    }

    /** The last document fetched, however old; what a failing server falls back to. */
    AdInfo getCachedAdInfo() {
        return adInfo;
    }

    void destroy() {
        canceled = true;
        listener = null;
    }

    boolean isGetInfoCanceled() {
        return canceled;
    }

    enum CacheExpirationSettings {
        SERVER_SETTINGS, SDK_SETTINGS
    }

    interface GetInfoListener {
        void updateSuccess(AdInfo adInfo);

        void updateFail(int code, String info, Exception e);
    }
}
