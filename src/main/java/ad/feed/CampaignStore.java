/*
 * Static map from placement id to the last Placement stored for it. PlacementController writes it,
 * and readers such as SugarAdManager look campaigns up in it.
 */
package ad.feed;

import ad.feed.data.AdFormat;
import ad.feed.data.Campaign;
import ad.feed.data.Placement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded placements, by placement id.
 */
public class CampaignStore {

    private static final Map<String, Placement> placements = new ConcurrentHashMap<>();

    public static void put(String placementId, Placement placement) {
        // Replaces any placement already stored under the id; getCampaign then returns the new
        // placement's campaign object.
        placements.put(placementId, placement);
    }

    public static void remove(String placementId) {
        placements.remove(placementId);
    }

    public static boolean isReady(String placementId) {
        // Only checks that a placement is stored, not its format or whether it has campaigns.
        return placements.containsKey(placementId);
    }

    /** True when the stored placement is a feed placement. */
    public static boolean isValidType(String placementId) {
        Placement placement = placements.get(placementId);
        return placement != null && placement.getFormat() == AdFormat.FEED;
    }

    /** The placement's first campaign when its format is the one asked for, else null. */
    public static Campaign getCampaign(String placementId, AdFormat format) {
        Placement placement = placements.get(placementId);
        // Null for an unknown id, for a format other than the one asked for, or for an empty
        // campaign list; later campaigns are never returned.
        if (placement == null || placement.getFormat() != format || placement.getCampaigns().isEmpty()) {
            return null;
        }
        return placement.getCampaigns().get(0);
    }
}
