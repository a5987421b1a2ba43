/*
 * Parses the mediation server's ad-info JSON once, in the constructor, into load settings,
 * custom-value limits, an event map and the ordered list of network entries. GetInfo builds it,
 * and AdfurikunEventTracker looks up event URLs in adInfoEventMap by EventType key.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The ad-info document the mediation server gives for an app id. */
class AdInfo {

    /** Event type key → event. */
    public Map<String, AdInfoEvent> adInfoEventMap = new HashMap<>();

    private final int loadMode;
    private final long expirationMs;
    private final int customMaxKeyLength;
    private final int customMaxValueLength;
    private final int customMaxKeyNum;
    private final List<AdInfoDetail> adInfoDetailList = new ArrayList<>();

    AdInfo(JSONObject json) throws JSONException {
        // getInt, getLong and getJSONObject throw JSONException when a key is missing or has the
        // wrong type, so one bad field fails the whole document.
        loadMode = json.getInt("load_mode");
        // Seconds become milliseconds, e.g. expiration_sec 300 gives 300000.
        expirationMs = json.getLong("expiration_sec") * 1000L;
        customMaxKeyLength = json.getInt("custom_max_key_length");
        customMaxValueLength = json.getInt("custom_max_value_length");
        customMaxKeyNum = json.getInt("custom_max_key_num");
        JSONObject events = json.getJSONObject("events");
        for (Iterator<String> it = events.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject event = events.getJSONObject(key);
            // optInt gives 0 when an event has no interval, while a missing url throws.
            adInfoEventMap.put(key, new AdInfoEvent(event.getString("url"), event.optInt("interval")));
        }
        JSONArray details = json.getJSONArray("details");
        // Entries keep the array's order.
        for (int i = 0; i < details.length(); i++) {
            adInfoDetailList.add(new AdInfoDetail(details.getJSONObject(i)));
        }
    }

    int getLoadMode() {
        return loadMode;
    }

    /** How long the document stays fresh after it was fetched. */
    long getExpirationMs() {
        return expirationMs;
    }

    int getCustomMaxKeyLength() {
        return customMaxKeyLength;
    }

    int getCustomMaxValueLength() {
        return customMaxValueLength;
    }

    int getCustomMaxKeyNum() {
        return customMaxKeyNum;
    }

    List<AdInfoDetail> getAdInfoDetailList() {
        return adInfoDetailList;
    }
}
