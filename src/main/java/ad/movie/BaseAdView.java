/*
 * Base view that owns a cached video file and, once bindPlayer() runs, a VideoAdView built from
 * the campaign and AdParams and added as a child. bindPlayer reads activity, adParams and
 * movieFile, so they must be set first; getMovieFile() looks the file up in the cache. Player
 * errors become AdError codes through createError, and dispatchError separates card errors from
 * the rest. destroy() releases the player and returns the view to not ready.
 */
package ad.movie;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import ad.feed.ResourceCache;
import ad.feed.data.Campaign;
import ad.feed.data.ClickableBanner;
import ad.feed.data.SkipConfig;
import ad.feed.data.Tracker;
import ad.feed.error.AdError;
import ad.player.view.AdConfig;
import ad.player.view.AdViewListener;
import ad.player.view.ClickableCardData;
import ad.player.view.VideoAdView;
import ad.player.view.VideoInfo;

import java.io.File;
import java.util.List;

/**
 * What the feed view and the full-screen view share: the ad, its cached video and the player
 * (VideoAdView) bound to it.
 */
public class BaseAdView extends FrameLayout {

    protected Activity activity;
    protected AdParams adParams;
    /** Progress trackers not yet sent, in time order. */
    protected List<Tracker> events;
    protected File movieFile;
    protected VideoAdView videoView;
    protected AdViewListener moviePlayerListener;
    /** Set after a skip or a replay; start, finish and progress are no longer tracked. */
    protected boolean skipped;

    public BaseAdView(Context context) {
        super(context);
    }

    public boolean isReady() {
        // True from bindPlayer() until destroy(), since only those two set videoView.
        return videoView != null;
    }

    /**
     * Full screen plays as REWARD or INTERSTITIAL by the campaign's rewardable flag, anything else
     * as NATIVE_AD. A negative skip delay means no skip button; the clickable banner is set only
     * when the campaign has one.
     */
    protected void bindPlayer(AdViewListener listener) {
        Campaign campaign = adParams.getAdData();
        SkipConfig skip = campaign.getSkipConfig();
        AdConfig config = new AdConfig();
        config.setWidth(adParams.getWidth());
        config.setHeight(adParams.getHeight());
        if (adParams.isFullScreen()) {
            config.setType(campaign.isRewardable() ? AdConfig.AdType.REWARD : AdConfig.AdType.INTERSTITIAL);
        } else {
            config.setType(AdConfig.AdType.NATIVE_AD);
        }
        config.setVideoFile(movieFile);
        config.setUrl(campaign.getEndCardUrl());
        // skip.getDelay() >= 0 is the flag that enables skipping, so a delay of 0 still enables it
        // while -1 disables it; a campaign with no SkipConfig throws NullPointerException here.
        config.setVideoData(new VideoInfo(movieFile, 0, 1, skip.getDelay(), skip.getDelay() >= 0));
        ClickableBanner banner = campaign.getClickable();
        if (banner != null) {
            config.setClickableData(new ClickableCardData(banner.getUrl(), null, banner.getPosition(),
                    banner.getDelay()));
        }
        // Enabled for every ad type, native and full screen alike.
        config.setEndCardEnabled(true);

        videoView = new VideoAdView(activity, config);
        // The listener comes from the caller; the moviePlayerListener field is not set here.
        videoView.setAdViewListener(listener);
        addView(videoView);
    }

    protected File getMovieFile() throws AdError {
        // The cache is keyed by the video URI text and the ad id; a lookup failure reaches the
        // caller as AdError.
        return ResourceCache.getInstance().getFile(adParams.getAdData().getVideoUri().toString(),
                adParams.getAdId());
    }

    protected AdError createError(VideoAdView.ErrorType type, String reason) {
        // Adds the ordinal to NETWORK_ERROR, so the first ErrorType constant gives 100 and the
        // third gives 102; a null type gives null, which dispatchError reports as not taken.
        return type == null ? null : new AdError(AdError.NETWORK_ERROR + type.ordinal(), reason);
    }

    /**
     * Card errors (end card, clickable card, privacy card, play store) leave the video playing, so
     * they are taken here; any other error is left to the caller.
     */
    protected boolean dispatchError(AdError error) {
        // Only codes 102 to 108 return true; a null error, or a network, player or SDK error,
        // returns false.
        return error != null && "card".equals(error.getCategory());
    }

    /**
     * The player stays a child: a close running through its listener still detaches it itself.
     */
    public void destroy() {
        if (videoView != null) {
            // Clearing the field makes isReady() false and lets destroy() run more than once.
            videoView.destroy();
            videoView = null;
        }
    }
}
