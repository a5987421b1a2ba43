/*
 * Receives the result of loading an external skip button image and only writes the image URL to
 * the debug log; the image itself is not used here.
 */
package ad.feed;

import ad.feed.log.DebugLog;
import ad.util.image.ImageLoader;
import ad.util.image.LoadedImage;

class SkipButtonImageCallback implements ImageLoader.Callback
{
    final PlacementController owner;

    SkipButtonImageCallback(PlacementController owner) { this.owner = owner; }

    @Override public void onImageLoaded(LoadedImage image)
    {
        DebugLog.debug("external skip button image loaded  url : " + image.getUrl());
    }
}
