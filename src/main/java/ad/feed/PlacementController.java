/*
 * Ties one placement id to its loads. load queues a PlacementLoader built with a
 * PlacementLoadListener on this controller and a ManagerStateListener on AdManager. setPlacement
 * stores the result, and when the placement names a skip button image it starts loading that
 * image.
 */
package ad.feed;

import ad.feed.data.Placement;
import ad.util.core.DisplayUtils;
import ad.util.image.ImageLoader;

/**
 * Loads one placement and keeps its result in CampaignStore.
 */
class PlacementController {

    private final String placementId;

    PlacementController(String placementId) {
        this.placementId = placementId;
    }

    void load() {
        // The loader only runs once AdRequestQueue has been told the advertising info is ready.
        AdRequestQueue.getInstance().add(new PlacementLoader(placementId,
                new PlacementLoadListener(this), new ManagerStateListener(AdManager.getInstance())));
    }

    void setPlacement(Placement placement) {
        CampaignStore.put(placementId, placement);
        String imageUrl = placement.getSkipButtonImageUrl();
        if (DisplayUtils.isNotEmptyText(imageUrl)) {
            ImageLoader.load(imageUrl, new SkipButtonImageCallback(this));
        }
    }

    /**
     * A failed placement drops what was stored for it; a failed video keeps it.
     */
    void handleLoadFailure(boolean isVideo) {
        if (!isVideo) {
            CampaignStore.remove(placementId);
        }
    }
}
