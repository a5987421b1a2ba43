/*
 * Parses one placement's JSON into its ad format, optional skip-button image and campaigns;
 * parse() is the only way in, and each Campaign is built with the placement's id, which the
 * placement itself does not keep.
 */
package ad.feed.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One placement as the ad server sends it: format, campaigns and an optional skip-button image.
 */
public class Placement {

    private final AdFormat format;
    private final List<Campaign> campaigns = new ArrayList<>();
    private final String skipButtonImageUrl;

    private Placement(JSONObject json) throws JSONException {
        String id = json.getString("placement_id");
        // valueOf matches the format text against the enum constant names exactly, case included.
        format = AdFormat.valueOf(json.getString("format"));
        skipButtonImageUrl = json.optString("skip_button_image_url", null);
        JSONArray list = json.getJSONArray("campaigns");
        for (int i = 0; i < list.length(); i++) {
            // Campaigns keep the array's order, and an empty array gives a placement with no
            // campaigns.
            campaigns.add(new Campaign(id, list.getJSONObject(i)));
        }
    }

    /** A missing field is a JSONException, an unknown format an IllegalArgumentException. */
    public static Placement parse(String json) throws JSONException {
        return new Placement(new JSONObject(json));
    }

    public AdFormat getFormat() {
        return format;
    }

    public List<Campaign> getCampaigns() {
        // Returns the placement's own list, so a caller's changes show in later calls.
        return campaigns;
    }

    /** Null when the placement names none. */
    public String getSkipButtonImageUrl() {
        return skipButtonImageUrl;
    }
}
