/*
 * Plays a video ad whose playback phases are coordinated through the SugarAdManager singleton. The
 * constructor takes the current phase and the skipped flag from the manager, registers a
 * SugarAdViewManagerListener callback and binds a SugarMovieListener to the player. A full-screen
 * ad is added directly to the WindowManager and sized to 16:9 by applyOrientation. These paths all
 * end by calling endPhase and then finishAd: close with forceClose, closeAd, skip, handleError
 * when dispatchError declines, and the listener's onClose. finishAd removes the window, pays any
 * reward and tells the SpreadAdViewListener. viewStatus holds the last recorded phase and gates
 * tryReportStatus.
 */
package ad.movie;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import ad.feed.AdManager;
import ad.feed.AdTracker;
import ad.feed.ResourceCache;
import ad.feed.SugarAdManager;
import ad.feed.error.AdError;
import ad.feed.listener.VideoAdListener;
import ad.feed.log.AdLogger;
import ad.player.view.AdViewListener;

import com.glossomads.sdk.HorizontalPosition;
import com.glossomads.sdk.RewardInfo;
import com.glossomads.sdk.VerticalPosition;

import java.util.ArrayList;

/**
 * 動画広告プレーヤービューを表します。
 */
public class SugarAdView extends BaseAdView {

    /**
     * The view is built on the application context, but the Activity is kept for resources and the
     * window service. If getMovieFile throws, the error goes to handleError and the constructor
     * returns before the player listener is bound or the window manager is fetched.
     */
    public SugarAdView(Activity activity, AdParams params) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.adParams = params;
        this.started = false;
        this.canSkip = false;
        SugarAdManager.setViewCallback(getSugarAdViewManagerListener());

        orientation = activity.getResources().getConfiguration().orientation;
        this.events = new ArrayList<>(this.adParams.getAdData().getTrackers());
        viewStatus = SugarAdManager.instance().currentPhase();
        skipped = SugarAdManager.instance().wasSkipped();

        try {
            this.movieFile = getMovieFile();
        } catch (AdError error) {
            handleError(error);
            return;
        }

        bindPlayer(getMoviePlayerViewListener());

        if (adParams.isFullScreen()) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN);
            setClickable(false);
        }
    }

    void reportStatus(AdTracker.AdEvent phase) {
        SugarAdManager.notifyPhase(phase);
    }

    /**
     * viewStatus is always updated. The manager gets the phase with the play time and the skipped
     * flag only when report is true and the player is ready, so passing false changes local state
     * only.
     */
    void updateStatus(AdTracker.AdEvent phase, boolean report) {
        viewStatus = phase;
        if (report && isReady()) {
            SugarAdManager.instance().reportPhaseAt(phase, videoView.getPlayTime(), skipped);
        }
    }

    /**
     * True only when the view is not skipped, viewStatus already equals phase, and the manager's
     * reportPhase accepts it; because of the && order, reportPhase is not called when either
     * earlier check fails.
     */
    boolean tryReportStatus(AdTracker.AdEvent phase, String overrideUrl) {
        return !skipped && viewStatus == phase &&
                SugarAdManager.instance().reportPhase(phase, overrideUrl);
    }

    private AdViewListener getMoviePlayerViewListener() {
        if (moviePlayerListener == null) {
            moviePlayerListener = new SugarMovieListener(this);
        }
        return moviePlayerListener;
    }

    private SugarAdManager.AdViewCallback getSugarAdViewManagerListener() {
        if (managerListener == null) {
            managerListener = new SugarAdViewManagerListener(this);
        }
        return managerListener;
    }

    /**
     * Does nothing unless the ad is full-screen. The first call adds this view to the window, and
     * later calls update the existing window layout; removeFromWindow resets windowAdded, so the
     * next call adds the view again. FLAG_NOT_TOUCH_MODAL lets touches outside this window reach
     * the windows behind it.
     */
    private void updateWindowLayout() {
        if (adParams == null || !adParams.isFullScreen()) {
            return;
        }

        WindowManager.LayoutParams wParams = new WindowManager.LayoutParams(
                adParams.getWidth(),
                adParams.getHeight(),
                0, 0,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        wParams.gravity = adParams.getGravity();

        if (!windowAdded) {
            windowAdded = true;
            windowManager.addView(this, wParams);
        } else {
            windowManager.updateViewLayout(this, wParams);
        }
    }

    /**
     * The window is removed first. For a rewardable ad, a skipped ad always gets a false reward,
     * and otherwise the reward follows isRewarded; the reward is delivered only if AdManager has a
     * reward listener. The view listener is read into a local before the null check.
     */
    final void finishAd() {
        removeFromWindow();
        if (adParams != null && adParams.getAdData().isRewardable()) {
            RewardInfo reward = adParams.isSkipped()
                    ? new RewardInfo(false, adParams.getAdId())
                    : new RewardInfo(adParams.isRewarded(), adParams.getAdId());
            if (AdManager.getInstance().hasRewardListener()) {
                AdManager.getInstance().getRewardListener().onGlossomAdsAdReward(reward);
            }
        }
        SpreadAdViewListener l = viewListener;
        if (l != null) {
            l.onAdClosed();
        }
    }

    final void setViewStatus(AdTracker.AdEvent newStatus) {
        updateStatus(newStatus, true);
    }

    /**
     * In portrait the width is kept, and a full-screen height becomes width times 0.5625; for
     * example, a width of 1080 gives 607.5, which is truncated to 607. In landscape the height is
     * kept and the width is derived instead. Gravity comes from the vertical position in portrait
     * and the horizontal position in landscape, with BOTTOM and LEFT for any other value.
     * videoView is used without an isReady check.
     */
    public void applyOrientation(int orientation) {
        this.orientation = orientation;

        boolean portrait = this.orientation == Configuration.ORIENTATION_PORTRAIT;
        int gravity;
        int width = adParams.getWidth();
        int height = adParams.getHeight();

        if (portrait) {
            if (adParams.getVerticalPosition() == VerticalPosition.TOP) {
                gravity = Gravity.TOP;
            } else if (adParams.getVerticalPosition() == VerticalPosition.MIDDLE) {
                gravity = Gravity.CENTER;
            } else {
                gravity = Gravity.BOTTOM;
            }

            if (adParams.isFullScreen()) {
                height = (int) (width * 0.5625F);
            }
        } else {
            if (adParams.getHorizontalPosition() == HorizontalPosition.RIGHT) {
                gravity = Gravity.RIGHT;
            } else if (adParams.getHorizontalPosition() == HorizontalPosition.MIDDLE) {
                gravity = Gravity.CENTER;
            } else {
                gravity = Gravity.LEFT;
            }

            if (adParams.isFullScreen()) {
                // Sets a 16:9 width. A height of 1080 gives 1920.
                width = (int) (height / 0.5625F);
            }
        }

        adParams.setWidth(width);
        adParams.setHeight(height);
        adParams.setGravity(gravity);

        setLayoutParams(new FrameLayout.LayoutParams(adParams.getWidth(), adParams.getHeight(),
                adParams.getGravity()));
        videoView.setSize(adParams.getWidth(), adParams.getHeight());

        updateWindowLayout();
    }

    /**
     * Nothing happens if the view is already closed, if adParams is null, or if forceClose is
     * false. A forced close grants the reward only when onFinish has set canSkip, records a CLOSED
     * error, and sends an incomplete finish to the video listener while canSkip is false.
     */
    public void close(boolean forceClose) {
        if (closed) {
            return;
        }
        if (adParams == null) {
            return;
        }

        if (forceClose) {
            adParams.setRewarded(canSkip);
            adParams.setError(new AdError(AdError.CLOSED));

            VideoAdListener adListener = SugarAdManager.getVideoListener();
            if (adListener != null) {
                String adId = adParams.getAdId();
                if (!canSkip) {
                    adListener.onGlossomAdsVideoFinish(adId, false);
                }
            }
            SugarAdManager.endPhase(AdTracker.AdEvent.AD_CLOSE);
            this.finishAd();
        }
    }

    /**
     * The window is removed before windowManager is cleared, because removeFromWindow needs it;
     * the callback removed is the same lazily created instance that the constructor registered.
     */
    @Override
    public void destroy() {
        removeFromWindow();
        SugarAdManager.removeViewCallback(getSugarAdViewManagerListener());

        windowManager = null;
        viewListener = null;
        super.destroy();
    }

    /**
     * If dispatchError handles the error, nothing more happens; otherwise the ad is marked
     * unrewarded, the error is stored, the phase is ended with AD_ERROR, and the ad is finished.
     */
    public void handleError(AdError error) {
        if (adParams != null) {
            if (error == null) {
                error = new AdError(AdError.UNKNOWN);
            }
            AdLogger.logError(adParams.getAdId(), adParams.getAdData().getCampaignId(),
                    error.getCategory(), error.getCode());
        }

        if (!dispatchError(error)) {
            adParams.setRewarded(false);
            if (error != null) {
                adParams.setError(error);
            }
            SugarAdManager.endPhase(AdTracker.AdEvent.AD_ERROR);
            this.finishAd();
        }
    }

    /**
     * Without an activity nothing happens. If the video URI is not cached for this ad id, a
     * NOT_CACHED error goes through handleError, which can finish the ad; if it is cached, the
     * view listener hears onPrepared.
     */
    public void checkReady() {
        if (activity == null) {
            return;
        }

        if (!ResourceCache.getInstance().isCached(adParams.getAdData().getVideoUri().toString(),
                adParams.getAdId())) {
            AdError error = new AdError(AdError.NOT_CACHED);
            handleError(error);
        } else {
            SpreadAdViewListener adViewListener = viewListener;
            if (adViewListener != null) {
                adViewListener.onPrepared();
            }
        }
    }

    /**
     * The started flag makes this run only once per view. The request is logged only while the
     * manager has not started, so a view created mid-ad does not log a second request. Layout is
     * applied before playback begins, and AD_START is recorded locally without being reported,
     * which lets onStart's tryReportStatus match it.
     */
    public void start() {
        if (started) {
            return;
        }

        if (!SugarAdManager.instance().isStarted()) {
            AdLogger.logRequest(adParams.getAdData().getZoneId(), adParams.getAdId(),
                    adParams.getAdData().getCampaignId());
        }

        started = true;
        applyOrientation(orientation);
        updateStatus(AdTracker.AdEvent.AD_START, false);

        if (isReady()) {
            videoView.start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key skips only a full-screen ad and only after canSkip is set; the event is
        // passed to super in every case.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && canSkip && adParams.isFullScreen()) {
            skip();
        }
        return super.dispatchKeyEvent(event);
    }

    public void pause() {
        if (isReady()) {
            videoView.pause();
        }
    }

    public void resume() {
        // A resume before start is ignored, so it never begins playback early.
        if (!started) {
            return;
        }

        if (isReady()) {
            videoView.resume();
        }
    }

    public void removeFromWindow() {
        if (windowAdded) {
            windowAdded = false;
            windowManager.removeViewImmediate(this);
        }
    }

    public void skip() {
        // Only a started full-screen ad can be skipped. The skip is reported with the play
        // position only when the manager accepts AD_FINISH and the position is positive, so a
        // position of 0 sends nothing; the ad closes either way.
        if (!adParams.isFullScreen() || !started) {
            return;
        }

        if (SugarAdManager.instance().reportPhase(AdTracker.AdEvent.AD_FINISH, null) &&
                isReady()) {
            int playPosition = videoView.getPlayTime();
            if (playPosition > 0) {
                SugarAdManager.notifyPhase(AdTracker.AdEvent.AD_SKIP, playPosition);
            }
        }
        SugarAdManager.endPhase(AdTracker.AdEvent.AD_CLOSE);
        this.finishAd();
    }

    public void closeAd() {
        // Setting closed makes a later close call return early; the reward follows canSkip.
        closed = true;
        adParams.setRewarded(canSkip);
        SugarAdManager.endPhase(AdTracker.AdEvent.AD_CLOSE);
        this.finishAd();
    }

    private SugarAdManager.AdViewCallback managerListener;

    private SpreadAdViewListener viewListener;

    private WindowManager windowManager;

    private boolean windowAdded;

    /**
     * The last phase set through updateStatus; tryReportStatus reports a phase only while it
     * equals this value.
     */
    private AdTracker.AdEvent viewStatus = AdTracker.AdEvent.AD_NONE;

    public void setSugarAdViewListener(SpreadAdViewListener listener) {
        viewListener = listener;
    }

    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private boolean started;

    /**
     * Set by SugarMovieListener.onFinish; it enables the back-key skip and makes the close paths
     * grant the reward.
     */
    boolean canSkip;

    boolean closed;

    /**
     * Callbacks to the host: checkReady calls onPrepared when the video is cached, and finishAd
     * calls onAdClosed.
     */
    public interface SpreadAdViewListener {
        void onAdClosed();

        void onPrepared();
    }
}
