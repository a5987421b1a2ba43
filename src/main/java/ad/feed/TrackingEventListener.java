/*
 * Receives EventTracker's start, finish and retry callbacks for each tracking URL and writes each
 * one to AdLogger, including whether the request succeeded and the retry index.
 */
package ad.feed;

import ad.feed.log.AdLogger;
import ad.util.net.EventTracker;

class TrackingEventListener implements EventTracker.Listener {

        final AdManager manager;

        TrackingEventListener(AdManager manager) {
            this.manager = manager;
        }

        @Override
        public void onStartEvent(String trackURL) {
            AdLogger.logTrackingStart(trackURL);
        }

        @Override
        public void onFinishEvent(String trackURL, boolean isSuccess) {
            AdLogger.logTrackingFinish(trackURL, isSuccess);
        }

        @Override
        public void onRetryEvent(String trackURL, int retryIndex) {
            AdLogger.logTrackingRetry(trackURL, retryIndex);
        }
    }
