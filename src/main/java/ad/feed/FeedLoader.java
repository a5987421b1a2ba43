/*
 * Loads one feed ad for a placement and builds the native view that plays it. loadAd runs prepare,
 * which checks connectivity, placement readiness, ad type and campaign, then resolves the cached
 * video file. If prepare fails, one LoadRetryTask is scheduled two seconds later, and it reports
 * either success or lastError. The loading flag stays set from loadAd until notifyLoaded or
 * notifyError clears it, so repeated calls in that window are ignored. createView and
 * startPlayback rely on a successful prepare having set params and cacheFile.
 */
package ad.feed;

import android.app.Activity;
import android.view.View;

import ad.feed.data.AdFormat;
import ad.feed.data.AdTag;
import ad.feed.data.Campaign;
import ad.feed.error.AdError;
import ad.feed.listener.NativeAdListener;
import ad.feed.log.AdLogger;
import ad.movie.AdParams;
import ad.util.core.HandlerUtils;

import com.glossomads.sdk.AdLoadInfo;
import com.glossomads.sdk.ErrorInfo;
import com.glossomads.sdk.NativeAdView;

import java.io.File;

public class FeedLoader
{

    /**
     * Holds the reason for the most recent prepare failure, which LoadRetryTask reads to report
     * the error after its retry.
     */
    ErrorInfo.Code lastError;

    private NativeAdView view;

    private Activity activity;
    private String appId;
    private NativeAdListener listener;
    private String placementId;
    private boolean loading = false;

    private AdParams params;
    private File cacheFile;


    public FeedLoader(Activity activity, String placementId) {
        this.activity = activity;
        this.appId = AdManager.getInstance().getAppId();
        this.placementId = placementId;
    }

    /**
     * Clears the loading flag even when no listener is set or the code is null, so a later loadAd
     * can run again.
     */
    void notifyError(ErrorInfo.Code errorCode)
    {
        if (this.listener != null && errorCode != null) {
            this.listener.onGlossomAdsError(errorCode);
        }
        this.loading = false;
    }

    final void notifyLoaded()
    {
        if (this.listener != null)
        {
            // params is set only by a successful prepare, so this must follow one; a campaign
            // without a tag reports an empty tag name.
            AdTag adTag = this.params.getAdData().getTag();
            String tag = "";
            if (adTag != null)
            {
                tag = adTag.getName();
            }
            this.listener.onGlossomAdsLoadFinish(new AdLoadInfo(this.appId, this.placementId, tag));
        }
        this.loading = false;
    }

    private void releaseView()
    {
        if (this.view != null)
        {
            this.view.destroy();
            this.view = null;
        }
    }

    /**
     * After release, createView does nothing until prepare sets cacheFile again.
     */
    protected void release() {
        this.releaseView();
        this.listener = null;
        this.cacheFile = null;
        this.params = null;
        this.activity = null;
    }

    protected void resize(int w, int h)
    {
        if (this.view != null) {
            this.view.resize(w, h);
        }
    }

    protected void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    protected View getView() {
        return this.view;
    }

    protected void createView(int width, int height)
    {
        // cacheFile is set only after prepare succeeds. Any earlier view is destroyed before the
        // new one replaces it, and the requested size is stored in params before loading.
        if (this.cacheFile != null)
        {
            this.releaseView();
            this.params.setWidth(width);
            this.params.setHeight(height);
            this.view = new NativeAdView(this.activity, width, height);
            this.view.setGlossomAdsNativeAdListener(this.listener);
            this.view.load(appId, this.params, this.cacheFile);
        }
    }

    protected boolean prepare()
    {
        // The checks run in a fixed order (network, readiness, ad type, campaign), and the first
        // one that fails decides lastError.
        if (!AdManager.isOnline()) {
            AdLogger.logNetworkError(AdFormat.FEED, this.placementId);
            this.lastError = ErrorInfo.Code.NETWORK_ERROR;
            return false;
        }

        if (!CampaignStore.isReady(this.placementId)) {
            AdLogger.logNotReady(AdFormat.FEED, placementId);
            this.lastError = ErrorInfo.Code.NO_READY;
            return false;
        }

        if (!CampaignStore.isValidType(this.placementId)) {
            AdLogger.logInvalidAdType(AdFormat.FEED, this.placementId);
            lastError = ErrorInfo.Code.INVALID_AD_TYPE;
            return false;
        }
        Campaign campaign = CampaignStore.getCampaign(this.placementId, AdFormat.FEED);
        if (campaign == null) {
            this.lastError = ErrorInfo.Code.NO_AD;
            return false;
        }

        this.params = new AdParams(this.placementId, campaign);
        try {
            this.cacheFile = ResourceCache.getInstance().getFile(params.getAdData().getVideoUri().toString(), params.getAdId());
            return true;
        } catch (AdError e) {

        }
        // Reached when resolving the cache file throws AdError, which is reported the same way as
        // having no campaign.
        this.lastError = ErrorInfo.Code.NO_AD;
        return false;
    }

    protected void loadAd()
    {
        // Ignores calls while an earlier load or its pending retry is still in progress.
        if (this.loading) return;
        this.loading = true;
        if (this.prepare()) {
            notifyLoaded();
        } else {
            // Only one retry happens, because LoadRetryTask reports the outcome instead of
            // scheduling another attempt.
            HandlerUtils.postDelayed(new LoadRetryTask(this), 2000L);
        }
    }

    protected void startPlayback()
    {
        if (this.view != null) {
            this.view.play();
        } else {
            // Having no view, because createView has not run or release was called, is reported to
            // the listener as a player error.
            notifyError(ErrorInfo.Code.VIDEO_PLAYER_ERROR);
        }
    }


}
