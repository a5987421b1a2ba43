/*
 * Turns player callbacks for a MovieAdView into log and tracking calls, reading and changing the
 * view's adParams, events, skipped and nativeAdListener fields directly. Once onReplay or onSkip
 * sets skipped, later start and finish callbacks and the play-time tracker check do nothing, so a
 * replay is not tracked a second time. Failures are logged and offered to the view's
 * dispatchError, and they fall back to the app listener only when that call returns false.
 */
package ad.movie;

import ad.feed.AdTracker;
import ad.feed.error.AdError;
import ad.feed.log.AdLogger;
import ad.player.view.AdViewListener;
import ad.player.view.VideoAdView.ClickType;
import ad.player.view.VideoAdView.ErrorType;

class MovieAdViewListener implements AdViewListener {

    final MovieAdView adView;

    MovieAdViewListener(MovieAdView adView) {
        this.adView = adView;
    }

    /**
     * Only the head of events is examined, so at most one tracker is handled per callback. For
     * example, with trackers at 0 and 5000 and a time of 6000, the first callback consumes the 0
     * entry and the next callback consumes the 5000 entry. An entry that is due but has a negative
     * time or a null URL is removed without being tracked.
     */
    @Override
    public void onChangedPlayTime(int duration, int time) {
        if (!adView.skipped && adView.events.size() > 0) {
            if (adView.events.get(0).getTime() <= time) {
                if (adView.events.get(0).getTime() >= 0 && adView.events.get(0).getUrl() != null) {
                    AdTracker.track(adView.adParams.getAdData(), adView.events.get(0).getUrl());
                }
                adView.events.remove(0);
            }
        }
    }

    @Override
    public void onClicked(ClickType type) {
        // Only CLICKABLE_EVENT clicks are logged and tracked, and the current play time is
        // attached to the tracking call.
        if (ClickType.CLICKABLE_EVENT == type) {
            AdLogger.logClick(adView.adParams.getAdId(), adView.adParams.getAdData().getCampaignId());
            AdTracker.track(adView.adParams.getAdData(), AdTracker.AdEvent.AD_CLICK,
                    adView.videoView.getPlayTime());
        }
    }

    @Override
    public void onClose(boolean isComplete) {

    }

    /**
     * A null error from createError is replaced with UNKNOWN only when adParams is set; without
     * adParams, the possibly null error goes straight to dispatchError.
     */
    @Override
    public void onFailure(ErrorType type, String reason) {
        AdError error = adView.createError(type, reason);
        if (adView.adParams != null) {
            if (error == null) {
                error = new AdError(AdError.UNKNOWN);
            }
            AdLogger.logError(adView.adParams.getAdId(), adView.adParams.getAdData().getCampaignId(),
                    error.getCategory(), error.getCode());
        }
        if (!adView.dispatchError(error)) {
            adView.notifyError(com.glossomads.sdk.ErrorInfo.Code.VIDEO_PLAYER_ERROR);
        }
    }

    @Override
    public void onFinish(boolean done) {
        // Returns early after a skip or a replay, so neither the finish tracker nor the app's
        // finish callback fires.
        if (adView.skipped) {
            return;
        }
        AdLogger.logFinish(adView.adParams.getAdId(), adView.adParams.getAdData().getCampaignId());
        AdTracker.track(adView.adParams.getAdData(), AdTracker.AdEvent.AD_FINISH);
        if (adView.nativeAdListener != null) {
            adView.nativeAdListener.onGlossomAdsVideoFinish(adView.adId);
        }
    }

    @Override
    public void onPause() {
        AdLogger.logPause(adView.adParams.getAdId(), adView.adParams.getAdData().getCampaignId());
        AdTracker.track(adView.adParams.getAdData(), AdTracker.AdEvent.AD_PAUSE);
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onReplay() {
        AdLogger.logReplay(adView.adParams.getAdId(), adView.adParams.getAdData().getCampaignId());
        // Setting skipped keeps the replayed run from sending a second start, finish or play-time
        // tracker.
        adView.skipped = true;
    }

    @Override
    public void onResume() {
        AdLogger.logResume(adView.adParams.getAdId(), adView.adParams.getAdData().getCampaignId());
        AdTracker.track(adView.adParams.getAdData(), AdTracker.AdEvent.AD_RESUME);
    }

    @Override
    public void onSkip() {
        AdLogger.logSkip(adView.adParams.getAdId(), adView.adParams.getAdData().getCampaignId());
        // The skip is tracked with the play time before skipped is set; the flag only gates the
        // other callbacks.
        AdTracker.track(adView.adParams.getAdData(), AdTracker.AdEvent.AD_SKIP,
                adView.videoView.getPlayTime());
        adView.skipped = true;
    }

    @Override
    public void onSoundChange(boolean mute) {

    }

    @Override
    public void onStart() {
        // The same skipped gate as onFinish applies, so the app hears about the start only for the
        // first, unskipped run.
        if (adView.skipped) {
            return;
        }
        AdLogger.logStart(adView.adParams.getAdId(), adView.adParams.getAdData().getCampaignId());
        AdTracker.track(adView.adParams.getAdData(), AdTracker.AdEvent.AD_START);
        if (adView.nativeAdListener != null) {
            adView.nativeAdListener.onGlossomAdsVideoStart(adView.adId);
        }
    }
}
