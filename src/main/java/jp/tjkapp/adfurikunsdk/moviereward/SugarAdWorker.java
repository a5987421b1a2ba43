/*
 * Adapts the ad part's reward videos to the mediator: initWorker reads ids from the detail's
 * bundle, preload initializes AdManager when the package name checks out, isPrepared asks
 * CampaignStore and ResourceCache for a REWARD campaign with a cached video, and play shows it
 * through SugarAdManager with this worker as listener. The listener callbacks turn start, click
 * and a completed finish into the base class's record calls and clear playing on close.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import ad.feed.AdManager;
import ad.feed.CampaignStore;
import ad.feed.ResourceCache;
import ad.feed.SugarAdManager;
import ad.feed.data.AdFormat;
import ad.feed.data.Campaign;
import ad.feed.listener.VideoAdListener;

/**
 * Worker for the ad part's full-screen ads. The detail's params name the ad part's app id, the
 * placement and the package name the app id was issued for.
 */
class SugarAdWorker extends AdnetworkWorkerCommon implements VideoAdListener {

    static final String ADNETWORK_KEY = "sugar";

    private String sugarAppId;
    private String placementId;
    /** From play until the ad closes; the mediator queues the worker again only after that. */
    private boolean playing;

    @Override
    String getAdnetworkKey() {
        return ADNETWORK_KEY;
    }

    @Override
    void initWorker() {
        sugarAppId = bundle.getString("app_id");
        placementId = bundle.getString("placement_id");
        requestedPackageName = bundle.getString("package_name");
    }

    @Override
    boolean isEnable() {
        return isSdkAvailable(ADNETWORK_KEY, "ad.movie.SugarAdView");
    }

    @Override
    protected void preload() {
        if (isPackageNameValid()) {
            // loaded is set only when the package name passes, so for a mismatched package
            // isPrepared stays false and AdManager is never initialized.
            loaded = true;
            AdManager.getInstance().initialize(AdfurikunSdk.getInstance().getActivity(), sugarAppId, placementId);
        }
    }

    /** A REWARD campaign of the placement whose video is cached. */
    @Override
    boolean isPrepared() {
        if (!loaded || playing) {
            return false;
        }
        Campaign campaign = CampaignStore.getCampaign(placementId, AdFormat.REWARD);
        return campaign != null
                && ResourceCache.getInstance().isCached(campaign.getVideoUri().toString(), campaign.getAdId());
    }

    @Override
    protected void play() {
        // Set just before show so that the callbacks of this showing reach this worker.
        SugarAdManager.setVideoListener(this);
        // show's result becomes playing; when it is false the worker is already off the queue but
        // can still report prepared, so the next update may queue it again.
        playing = SugarAdManager.instance().show(AdfurikunSdk.getInstance().getActivity(), placementId);
    }

    @Override
    public void onGlossomAdsVideoStart(String adId) {
        recordImpression();
    }

    @Override
    public void onGlossomAdsVideoClick(String adId) {
        recordClick();
    }

    @Override
    public void onGlossomAdsVideoFinish(String adId, boolean isFinished) {
        // A finish reported with isFinished false records nothing.
        if (isFinished) {
            recordFinished();
        }
    }

    @Override
    public void onGlossomAdsVideoClose(String adId) {
        playing = false;
    }
}
