/*
 * Maps player callbacks for a SugarAdView onto its viewStatus and the SugarAdManager phase
 * reports, changing the view's skipped, canSkip, closed and adParams fields. Most callbacks log
 * the event, set a status, report it through tryReportStatus when the status matches, and then
 * call endPhase for that event. onFinish sets canSkip, which later decides the reward on close and
 * enables the back-key skip.
 */
package ad.movie;

import ad.feed.AdTracker;
import ad.feed.SugarAdManager;
import ad.feed.log.AdLogger;
import ad.player.util.DisplayUtils;
import ad.player.view.AdViewListener;
import ad.player.view.VideoAdView.ClickType;
import ad.player.view.VideoAdView.ErrorType;

class SugarMovieListener implements AdViewListener {

    final SugarAdView sugarView;

    SugarMovieListener(SugarAdView sugarView) {
        this.sugarView = sugarView;
    }

    /**
     * Only the head of events is handled, and only when the view is not skipped, the ad format is
     * supported, and the manager accepts AD_POINT for that entry's URL; that manager check runs on
     * every callback, before the time test. An entry due at or before time fires when its time is
     * non-negative and its URL is non-null, and it is removed either way.
     */
    @Override
    public void onChangedPlayTime(int duration, int time) {
        if (!sugarView.skipped && sugarView.events.size() > 0 &&
                DisplayUtils.isFormatSupported(sugarView.adParams.getAdData().getFormat()) &&
                SugarAdManager.instance().reportPhase(AdTracker.AdEvent.AD_POINT,
                        sugarView.events.get(0).getUrl())) {
            if (sugarView.events.get(0).getTime() <= time) {
                if (sugarView.events.get(0).getTime() >= 0 && sugarView.events.get(0).getUrl() != null) {
                    SugarAdManager.firePoint(sugarView.events.get(0).getUrl());
                }
                sugarView.events.remove(0);
            }
        }
    }

    @Override
    public void onClicked(ClickType type) {
        if (ClickType.CLICKABLE_EVENT == type) {
            // AD_CLICK is recorded and reported with the current play time before the click phase
            // is ended.
            sugarView.setViewStatus(AdTracker.AdEvent.AD_CLICK);
            AdLogger.logClick(sugarView.adParams.getAdId(), sugarView.adParams.getAdData().getCampaignId());
            SugarAdManager.notifyPhase(AdTracker.AdEvent.AD_CLICK,
                    sugarView.videoView.getPlayTime());
            SugarAdManager.endPhase(AdTracker.AdEvent.AD_CLICK);
        }
    }

    @Override
    public void onClose(boolean isComplete) {
        // Setting closed makes SugarAdView.close return early, and the reward is granted only for
        // a completed play.
        sugarView.closed = true;
        sugarView.adParams.setRewarded(isComplete);
        SugarAdManager.endPhase(AdTracker.AdEvent.AD_CLOSE);
        sugarView.finishAd();
    }

    @Override
    public void onFailure(ErrorType type, String reason) {
        sugarView.setViewStatus(AdTracker.AdEvent.AD_ERROR);
        sugarView.handleError(sugarView.createError(type, reason));
    }

    @Override
    public void onFinish(boolean done) {
        AdLogger.logFinish(sugarView.adParams.getAdId(), sugarView.adParams.getAdData().getCampaignId());
        // viewStatus is set to AD_FINISH without reporting first, so tryReportStatus can match it;
        // setViewStatus then reports the phase with the play time when the player is ready.
        sugarView.updateStatus(AdTracker.AdEvent.AD_FINISH, false);
        if (sugarView.tryReportStatus(AdTracker.AdEvent.AD_FINISH, null)) {
            sugarView.reportStatus(AdTracker.AdEvent.AD_FINISH);
        }
        sugarView.setViewStatus(AdTracker.AdEvent.AD_FINISH);
        SugarAdManager.endPhase(AdTracker.AdEvent.AD_FINISH);
        sugarView.canSkip = true;
    }

    @Override
    public void onPause() {
        AdLogger.logPause(sugarView.adParams.getAdId(), sugarView.adParams.getAdData().getCampaignId());
        // The status is set before tryReportStatus, so the pause report can match AD_PAUSE.
        sugarView.setViewStatus(AdTracker.AdEvent.AD_PAUSE);
        if (sugarView.tryReportStatus(AdTracker.AdEvent.AD_PAUSE, null)) {
            sugarView.reportStatus(AdTracker.AdEvent.AD_PAUSE);
        }
        SugarAdManager.endPhase(AdTracker.AdEvent.AD_PAUSE);
    }

    @Override
    public void onPrepared() {
        // Sets the start position to the play position stored in the manager, but only when the
        // player is ready.
        if (sugarView.isReady()) {
            sugarView.videoView.setStartPlayPosition(SugarAdManager.instance().getPlayPosition());
        }
    }

    @Override
    public void onReplay() {
        AdLogger.logReplay(sugarView.adParams.getAdId(), sugarView.adParams.getAdData().getCampaignId());
        // Sets AD_START locally and marks the view skipped, so no further phases or point trackers
        // are reported for the replay.
        sugarView.setViewStatus(AdTracker.AdEvent.AD_START);
        sugarView.skipped = true;
    }

    @Override
    public void onResume() {
        AdLogger.logResume(sugarView.adParams.getAdId(), sugarView.adParams.getAdData().getCampaignId());
        sugarView.setViewStatus(AdTracker.AdEvent.AD_RESUME);
        // AD_RESUME is reported while it is the status, and the status then moves to AD_PLAYBACK.
        if (sugarView.tryReportStatus(AdTracker.AdEvent.AD_RESUME, null)) {
            sugarView.reportStatus(AdTracker.AdEvent.AD_RESUME);
        }
        sugarView.setViewStatus(AdTracker.AdEvent.AD_PLAYBACK);
        SugarAdManager.endPhase(AdTracker.AdEvent.AD_RESUME);
    }

    @Override
    public void onSkip() {
        AdLogger.logSkip(sugarView.adParams.getAdId(), sugarView.adParams.getAdData().getCampaignId());
        // adParams is marked skipped only on the first skip, which makes finishAd give a false
        // reward; the skip report carries the play time and is suppressed once skipped is already
        // set.
        if (!sugarView.skipped) {
            sugarView.adParams.setSkipped(true);
        }
        sugarView.setViewStatus(AdTracker.AdEvent.AD_SKIP);
        if (sugarView.tryReportStatus(AdTracker.AdEvent.AD_SKIP, null)) {
            SugarAdManager.notifyPhase(AdTracker.AdEvent.AD_SKIP,
                    sugarView.videoView.getPlayTime());
        }
        sugarView.skipped = true;
        SugarAdManager.endPhase(AdTracker.AdEvent.AD_SKIP);
    }

    @Override
    public void onSoundChange(boolean mute) {
        SugarAdManager.setSound(mute);
    }

    @Override
    public void onStart() {
        AdLogger.logStart(sugarView.adParams.getAdId(), sugarView.adParams.getAdData().getCampaignId());
        // The start is reported only if viewStatus is already AD_START, as set by
        // SugarAdView.start or onReplay; after onReplay, the skipped flag still blocks the report.
        if (sugarView.tryReportStatus(AdTracker.AdEvent.AD_START, null)) {
            sugarView.reportStatus(AdTracker.AdEvent.AD_START);
        }
        sugarView.setViewStatus(AdTracker.AdEvent.AD_PLAYBACK);
        SugarAdManager.endPhase(AdTracker.AdEvent.AD_START);
    }
}
