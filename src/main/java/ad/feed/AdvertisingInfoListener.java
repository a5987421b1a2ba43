/*
 * Handles the advertising ID result: logs whether an ID arrived only while the pending flag is
 * set, clears the pending and fetching flags, then signals the ad request queue.
 */
package ad.feed;

import ad.info.AdvertisingInfo;
import ad.feed.log.AdLogger;
import ad.util.core.DisplayUtils;

final class AdvertisingInfoListener implements AdvertisingInfo.Callback {

	@Override
	public void finishAdvertisingInfo(String advertisingId, boolean limitAdTracking) {
		if(FeedManager.advertisingInfoPending) {
			if (DisplayUtils.isNotEmptyText(advertisingId)) {
				AdLogger.logAdvertisingId(advertisingId);
			} else {
				AdLogger.logAdvertisingIdMissing();
			}
			FeedManager.advertisingInfoPending = false;
		}
		FeedManager.fetchingAdvertisingInfo = false;

		AdRequestQueue.getInstance().onAdvertisingInfoReady();
	}

}
