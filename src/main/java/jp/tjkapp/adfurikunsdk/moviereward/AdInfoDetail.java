/*
 * Parses one network entry: its ids, an optional test mode, a per-country weight map, and the raw
 * param object kept for later conversion.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** One ad network entry of the ad-info document. */
class AdInfoDetail {

    public String userAdId;
    public String adnetworkKey;
    /** Country code → weight. */
    public Map<String, Integer> weight = new HashMap<>();
    public String testMode;

    private final JSONObject param;

    AdInfoDetail(JSONObject json) throws JSONException {
        userAdId = json.getString("user_ad_id");
        adnetworkKey = json.getString("adnetwork_key");
        // test_mode stays null when the key is absent.
        testMode = json.optString("test_mode", null);
        JSONObject weights = json.getJSONObject("weight");
        for (Iterator<String> it = weights.keys(); it.hasNext(); ) {
            String country = it.next();
            // Every weight must be an integer, or the whole entry throws.
            weight.put(country, weights.getInt(country));
        }
        param = json.getJSONObject("param");
    }

    /** The network's own settings (its app id, placement, package name, ...) as strings. */
    Bundle convertParamToBundle() {
        // Each call builds a new Bundle, and non-string values become their JSON text, e.g. 123
        // becomes "123".
        Bundle bundle = new Bundle();
        for (Iterator<String> it = param.keys(); it.hasNext(); ) {
            String key = it.next();
            bundle.putString(key, param.optString(key));
        }
        return bundle;
    }
}
