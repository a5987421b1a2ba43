/*
 * Shows an inline video ad inside a black FrameLayout container and wires it to a player whose
 * callbacks go to a MovieAdViewListener. The constructor builds the container and sizes it. load
 * stores the ad parameters, copies the tracker list into events and binds the listener, which then
 * reads and changes this view's shared fields. computeSize uses a 160 by 90 dp fallback for any
 * non-positive dimension, and both load and resize write the computed size back into adParams so
 * the player and the layout agree. resize and play act only when isReady is true; otherwise play
 * reports a video player error to the app listener.
 */
package ad.movie;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ad.feed.AdManager;
import ad.feed.listener.AdObserver;
import ad.feed.listener.NativeAdListener;
import ad.player.util.DisplayUtils;
import ad.player.view.AdViewListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 動画広告ビュー
 */
public class MovieAdView extends BaseAdView {
    /** 幅 */
    private int width;

    /** 高さ */
    private int height;

    /** コンテントコンテナ */
    private FrameLayout container;

    /** オブザーバー */
    private AdObserver adObserver;

    /** エラーかどうか */
    private boolean error = false;

    /** アプリ側のリスナー  */
    protected NativeAdListener nativeAdListener;

    /** URL */
    private String movieUrl;

    String adId;

    /**
     * setupContainer must run before updateLayout, because updateLayout sets layout params on the
     * container it creates.
     */
    protected MovieAdView(Context context, int forceWidth, int forceHeight) {
        super(context);

        // 初期化
        setupContainer(context);

        // 動画のサイズをセット
        computeSize(forceWidth, forceHeight);
        updateLayout(this.width, this.height);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; computeSize later
     * needs this activity for the dp conversion.
     */
    private void setupContainer(Context context) {
        activity = (Activity) context;

        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        addView(container);
    }

    /**
     * The code reaches the app listener only when both the listener and the code are non-null;
     * otherwise the error is dropped.
     */
    void notifyError(com.glossomads.sdk.ErrorInfo.Code type) {
        if (nativeAdListener != null && type != null) {
            nativeAdListener.onGlossomAdsError(type);
        }
        this.error = false;
    }

    /**
     * Existing layout params of this view are changed in place rather than replaced, and the
     * container always gets a centered frame of the same size.
     */
    private void updateLayout(int width, int height) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
        }
        container.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    /**
     * Created lazily once, so repeated attachListener calls bind the same listener instance.
     */
    private AdViewListener getMoviePlayerViewListener() {
        if (moviePlayerListener == null) {
            moviePlayerListener = new MovieAdViewListener(this);
        }
        return moviePlayerListener;
    }

    /**
     * A request with either dimension zero or negative is ignored, so the computeSize fallback
     * never applies here; a valid size is also ignored until the player is ready.
     */
    protected void resize(int width, int height) {
        if (height > 0 && width > 0) {
            if (isReady()) {
                computeSize(width, height);
                adParams.setWidth(this.width);
                adParams.setHeight(this.height);
                updateLayout(this.width, this.height);
                videoView.resize(this.width, this.height);
            }
        }
    }

    /**
     * The trackers are copied into a new list so the listener can remove entries as they fire
     * without touching the ad data; params must carry ad data, because getAdData is dereferenced
     * here.
     */
    public void load(String uri, AdParams params, File cacheFile) {
        this.movieUrl = uri;
        this.adParams = params;
        this.adId = this.adParams.getAdId();
        this.events = new ArrayList<>(this.adParams.getAdData().getTrackers());
        this.movieFile = cacheFile;

        computeSize(params.getWidth(), params.getHeight());
        updateLayout(this.width, this.height);
        adParams.setWidth(this.width);
        adParams.setHeight(this.height);

        attachListener();
    }

    /**
     * Each non-positive dimension is replaced on its own, using 160 dp for width or 90 dp for
     * height; for example, computeSize(0, 300) keeps the height of 300 and takes only the width
     * default.
     */
    protected void computeSize(int forceWidth, int forceHeight) {
        if (forceWidth <= 0) {
            forceWidth = (int) DisplayUtils.dpToPx(activity, 160);
        }
        if (forceHeight <= 0) {
            forceHeight = (int) DisplayUtils.dpToPx(activity, 90);
        }

        this.width = forceWidth;
        this.height = forceHeight;
    }

    /**
     * The observer is unregistered from the AdManager singleton and cleared, so a second call
     * skips that step; container becomes null, so updateLayout must not run after this.
     */
    protected void releaseResources() {
        super.destroy();
        if (adObserver != null) {
            AdManager.getInstance().unregisterObserver(adObserver);
            adObserver = null;
        }
        container = null;
    }

    public void attachListener() {
        bindPlayer(getMoviePlayerViewListener());
    }

    protected void play() {
        if (isReady()) {
            videoView.start();
        } else {
            notifyError(com.glossomads.sdk.ErrorInfo.Code.VIDEO_PLAYER_ERROR);
        }
    }

    public void setGlossomAdsNativeAdListener(NativeAdListener l) {
        nativeAdListener = l;
    }

}
