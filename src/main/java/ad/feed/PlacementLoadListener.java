/*
 * Forwards placement loader results to its PlacementController. A loaded placement is stored
 * through setPlacement, and a failure is logged with its message before the controller handles it,
 * together with whether the placement was video.
 */
package ad.feed;

import ad.feed.data.Placement;
import ad.feed.log.AdLogger;

class PlacementLoadListener implements PlacementLoader.Listener
{
    final PlacementController owner;

    PlacementLoadListener(PlacementController owner) { this.owner = owner; }

    @Override public void onPlacementLoaded(String placementId, Placement placement)
    {
        this.owner.setPlacement(placement);
    }
    @Override public void onPlacementFailed(String placementId, String message, boolean isVideo)
    {
        AdLogger.logPlacementError(placementId, message);
        this.owner.handleLoadFailure(isVideo);
    }
}
