/*
 * Parses one campaign object of a placement response into fixed fields: ids, the video URI, the
 * render type, the reward flag, a tracking URL for each phase, and the skip, clickable banner and
 * timed tracker settings. All parsing happens in the package-private constructor, so only
 * ad.feed.data code builds campaigns, and every field is final afterwards.
 */
package ad.feed.data;

import android.net.Uri;

import ad.player.view.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of a placement; its zone id is the placement id. Tag and clickable banner are null when
 * the server sends none; without a skip object the skip config has an empty URL and a negative
 * delay.
 */
public class Campaign {

    private final String zoneId;
    private final String campaignId;
    private final String adId;
    private final AdTag tag;
    private final Uri videoUri;
    private final AdConfig.RenderType format;
    private final boolean rewardable;
    private final String endCardUrl;
    private final String startUrl;
    private final String clickUrl;
    private final String pauseUrl;
    private final String resumeUrl;
    private final String finishUrl;
    private final String errorUrl;
    private final String pointUrl;
    private final SkipConfig skipConfig;
    private final ClickableBanner clickable;
    private final List<Tracker> trackers = new ArrayList<>();

    Campaign(String zoneId, JSONObject json) throws JSONException {
        this.zoneId = zoneId;
        // Every key read with a plain getter is required: a missing one throws JSONException and
        // no campaign is built.
        campaignId = json.getString("campaign_id");
        adId = json.getString("ad_id");
        tag = json.has("tag") ? new AdTag(json.getString("tag")) : null;
        videoUri = Uri.parse(json.getString("video_url"));
        // An unknown render_type name throws IllegalArgumentException from valueOf rather than
        // JSONException.
        format = AdConfig.RenderType.valueOf(json.getString("render_type"));
        rewardable = json.getBoolean("rewardable");
        endCardUrl = json.getString("end_card_url");
        startUrl = json.getString("start_url");
        clickUrl = json.getString("click_url");
        pauseUrl = json.getString("pause_url");
        resumeUrl = json.getString("resume_url");
        finishUrl = json.getString("finish_url");
        errorUrl = json.getString("error_url");
        pointUrl = json.getString("point_url");
        // optJSONObject gives null for a missing or non-object skip, which leads to the empty
        // default; a skip that is present needs both tracking_url and delay.
        JSONObject skip = json.optJSONObject("skip");
        skipConfig = skip == null ? new SkipConfig("", -1)
                : new SkipConfig(skip.getString("tracking_url"), skip.getInt("delay"));
        JSONObject banner = json.optJSONObject("clickable");
        // A clickable that is present needs url, position and delay.
        clickable = banner == null ? null : new ClickableBanner(banner.getString("url"),
                banner.getInt("position"), banner.getInt("delay"));
        // trackers is required even when empty; each entry's time and url are kept in array order.
        JSONArray list = json.getJSONArray("trackers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject tracker = list.getJSONObject(i);
            trackers.add(new Tracker(tracker.getInt("time"), tracker.getString("url")));
        }
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getAdId() {
        return adId;
    }

    public AdTag getTag() {
        return tag;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * Returns the render type parsed from render_type, not an AdFormat.
     */
    public AdConfig.RenderType getFormat() {
        return format;
    }

    public boolean isRewardable() {
        return rewardable;
    }

    public String getEndCardUrl() {
        return endCardUrl;
    }

    public String getStartUrl() {
        return startUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getPauseUrl() {
        return pauseUrl;
    }

    public String getResumeUrl() {
        return resumeUrl;
    }

    public String getFinishUrl() {
        return finishUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public String getPointUrl() {
        return pointUrl;
    }

    public SkipConfig getSkipConfig() {
        return skipConfig;
    }

    public ClickableBanner getClickable() {
        return clickable;
    }

    /** In the server's order, which the players expect to be ascending by time. */
    public List<Tracker> getTrackers() {
        // Returns the list itself, not a copy, so a change made by one caller is seen by every
        // other reader.
        return trackers;
    }
}
