/*
 * Connects the full-screen player to the app. show picks the placement's REWARD campaign, opens or
 * continues a session on it, and builds a SugarAdView that starts once prepared and destroys
 * itself on close. The static methods are the reporting side: reportPhase says whether a phase may
 * still be tracked, notifyPhase and firePoint send it through AdTracker and record it in sent,
 * reportPhaseAt saves where playback stands, and endPhase passes the outcome to the app's
 * VideoAdListener. Only one session and one view callback are held at a time.
 */
package ad.feed;

import android.app.Activity;
import android.util.DisplayMetrics;

import ad.feed.data.AdFormat;
import ad.feed.data.Campaign;
import ad.feed.listener.VideoAdListener;
import ad.feed.log.DebugLog;
import ad.movie.AdParams;
import ad.movie.SugarAdView;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows full-screen ads and keeps the session of the one on screen: its phase, play position and
 * skip state (so a view created again continues them) and which tracking URLs went out (start,
 * finish, skip, close and each point URL go out once a session).
 */
public class SugarAdManager {

    private static final SugarAdManager INSTANCE = new SugarAdManager();

    private static VideoAdListener videoListener;

    private AdViewCallback viewCallback;
    /** The session's campaign; null when no session is open. */
    private Campaign campaign;
    /**
     * AD_NONE until a phase is reported; reset when a new session opens.
     */
    private AdTracker.AdEvent phase = AdTracker.AdEvent.AD_NONE;
    private boolean skipped;
    private int playPosition;
    /**
     * Holds both phase names and point URLs; cleared only when show opens a new session.
     */
    private final Set<String> sent = new HashSet<>();
    private boolean muted;

    public static SugarAdManager instance() {
        return INSTANCE;
    }

    public static void setVideoListener(VideoAdListener listener) {
        videoListener = listener;
    }

    public static VideoAdListener getVideoListener() {
        return videoListener;
    }

    /**
     * Returns false when the placement has no REWARD campaign. A session still open on the same
     * campaign goes on; otherwise a new one starts.
     */
    public boolean show(Activity activity, String placementId) {
        Campaign c = CampaignStore.getCampaign(placementId, AdFormat.REWARD);
        if (c == null) {
            return false;
        }
        // Compared by reference. The same Campaign object from CampaignStore continues the
        // session, while a reloaded placement gives a new object and so a new session, even for
        // the same ad id.
        if (campaign != c) {
            campaign = c;
            phase = AdTracker.AdEvent.AD_NONE;
            skipped = false;
            playPosition = 0;
            sent.clear();
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        AdParams params = new AdParams(placementId, c);
        params.setFullScreen(true);
        // The view is sized to the whole display in pixels.
        params.setWidth(metrics.widthPixels);
        params.setHeight(metrics.heightPixels);

        final SugarAdView view = new SugarAdView(activity, params);
        if (!view.isReady()) {
            // The video was not in the cache: the view has already closed through its error path.
            view.destroy();
            return true;
        }
        view.setSugarAdViewListener(new SugarAdView.SpreadAdViewListener() {
            @Override
            public void onAdClosed() {
                view.destroy();
            }

            @Override
            public void onPrepared() {
                view.start();
            }
        });
        view.checkReady();
        return true;
    }

    public AdTracker.AdEvent currentPhase() {
        return phase;
    }

    public boolean wasSkipped() {
        return skipped;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public boolean isStarted() {
        return sent.contains(AdTracker.AdEvent.AD_START.name());
    }

    public void reportPhaseAt(AdTracker.AdEvent phase, int playPosition, boolean skipped) {
        // Ignored while no session is open, so a report arriving after close or error changes
        // nothing.
        if (campaign != null) {
            this.phase = phase;
            this.playPosition = playPosition;
            this.skipped = skipped;
        }
    }

    /**
     * Whether the phase may still be tracked: pause, resume and click always, a point URL and
     * any other phase once a session; never without a session.
     */
    public boolean reportPhase(AdTracker.AdEvent phase, String url) {
        if (campaign == null) {
            return false;
        }
        switch (phase) {
            case AD_PAUSE:
            case AD_RESUME:
            case AD_CLICK:
                return true;
            case AD_POINT:
                // A point URL already fired returns false, while a different point URL still
                // returns true.
                return !sent.contains(url);
            default:
                return !sent.contains(phase.name());
        }
    }

    public static void notifyPhase(AdTracker.AdEvent phase) {
        AdTracker.track(INSTANCE.campaign, phase);
        // Recorded after tracking; pause, resume and click are recorded too, but reportPhase never
        // checks them.
        INSTANCE.sent.add(phase.name());
    }

    public static void notifyPhase(AdTracker.AdEvent phase, int playPosition) {
        AdTracker.track(INSTANCE.campaign, phase, playPosition);
        INSTANCE.sent.add(phase.name());
    }

    public static void firePoint(String url) {
        AdTracker.track(INSTANCE.campaign, url);
        INSTANCE.sent.add(url);
    }

    /**
     * Tells the app's VideoAdListener of start, click, finish and close; close and error end the
     * session.
     */
    public static void endPhase(AdTracker.AdEvent phase) {
        Campaign c = INSTANCE.campaign;
        if (c == null) {
            return;
        }
        // The session is cleared before the listener check, so close and error end it even when no
        // VideoAdListener is set. c keeps the ad id for the callback.
        if (phase == AdTracker.AdEvent.AD_CLOSE || phase == AdTracker.AdEvent.AD_ERROR) {
            INSTANCE.campaign = null;
        }
        VideoAdListener l = videoListener;
        if (l == null) {
            return;
        }
        switch (phase) {
            case AD_START:
                l.onGlossomAdsVideoStart(c.getAdId());
                break;
            case AD_CLICK:
                l.onGlossomAdsVideoClick(c.getAdId());
                break;
            case AD_FINISH:
                l.onGlossomAdsVideoFinish(c.getAdId(), true);
                break;
            case AD_CLOSE:
            case AD_ERROR:
                l.onGlossomAdsVideoClose(c.getAdId());
                break;
            default:
                // Other phases, such as pause, resume and point, are not passed on to the app.
                break;
        }
    }

    public static void setSound(boolean muted) {
        INSTANCE.muted = muted;
        DebugLog.debug("sugar ad sound " + (muted ? "off" : "on"));
    }

    public static void setViewCallback(AdViewCallback callback) {
        INSTANCE.viewCallback = callback;
    }

    public static void removeViewCallback(AdViewCallback callback) {
        // Only the registered callback is removed, so a view torn down after a newer one
        // registered cannot clear the newer callback.
        if (INSTANCE.viewCallback == callback) {
            INSTANCE.viewCallback = null;
        }
    }

    /** Asks the view on screen to close; it does so as a skip. */
    public void requestClose() {
        AdViewCallback callback = viewCallback;
        if (callback != null) {
            callback.onRequestClose();
        }
    }

    public interface AdViewCallback {
        void onRequestClose();
    }
}
