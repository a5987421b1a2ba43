/*
 * Drives each ad path of the app from one screen and prints every callback it receives. onCreate
 * registers the observer, the reward listener and the full-screen video listener before
 * AdManager.initialize starts loading both placements, so every load outcome reaches them.
 * placementsLoaded counts the placements that became ready. The other methods are called
 * afterwards: showFeedAd builds a FeedAd that adds its view to the shared FrameLayout once loaded,
 * showFullScreenAd hands the reward placement to SugarAdManager, startMediation must come before
 * playMediation, and checkDom attaches a WebView whose URL callbacks carry the DOM result.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ad.feed.AdManager;
import ad.feed.FeedLoader;
import ad.feed.SugarAdManager;
import ad.feed.listener.AdObserver;
import ad.feed.listener.NativeAdListener;
import ad.feed.listener.VideoAdListener;

import com.glossomads.sdk.AdLoadInfo;
import com.glossomads.sdk.ErrorInfo;

import jp.tjkapp.adfurikunsdk.moviereward.DOMValidator;
import jp.tjkapp.adfurikunsdk.moviereward.MovieMediator;

/**
 * An app's part: initializes the ad part, shows a feed ad and a full-screen ad, runs a mediator and
 * checks a WebView's DOM. Each callback is printed.
 */
public class ExampleActivity extends Activity {

    static final String APP_ID = "example_app";
    static final String FEED_PLACEMENT = "feed_ad";
    static final String REWARD_PLACEMENT = "reward_ad";
    static final String MEDIATION_APP_ID = "media_app";

    private FrameLayout layout;
    private FeedAd feedAd;
    MovieMediator mediator;
    WebView webView;
    /**
     * Counts onLoadReady calls; the run waits for 2, one for each placement passed to initialize,
     * and a failed placement never adds to it.
     */
    int placementsLoaded;

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new FrameLayout(this);
        setContentView(layout);

        // Writes straight into AdManager's live parameter map, so the value is in place before
        // initialize starts any load.
        AdManager.getInstance().getParams().put("app_name", "Example");
        AdManager.getInstance().registerObserver(new AdObserver() {
            @Override public void onAppForeground() { print("app foreground"); }
            @Override public void onAppBackground() { print("app background"); }
            @Override public void onLoadReady() { placementsLoaded++; print("placement loaded"); }
            @Override public void onLoadFailed() { print("placement failed"); }
        });
        // Replaces any reward listener set before; each reward callback prints whether it rewarded
        // and for which ad id.
        AdManager.getInstance().setRewardListener(reward ->
                print("reward " + reward.isRewarded() + " for " + reward.getAdId()));
        // A static setter, so this one listener receives the events of every full-screen ad and
        // replaces any earlier listener.
        SugarAdManager.setVideoListener(new VideoAdListener() {
            @Override public void onGlossomAdsVideoStart(String adId) { print("full-screen start " + adId); }
            @Override public void onGlossomAdsVideoClick(String adId) { print("full-screen click " + adId); }
            // SugarAdManager.endPhase only ever passes true for finished, so this always prints
            // true.
            @Override public void onGlossomAdsVideoFinish(String adId, boolean finished) {
                print("full-screen finish " + adId + " " + finished);
            }
            @Override public void onGlossomAdsVideoClose(String adId) { print("full-screen close " + adId); }
        });
        // Varargs: both placements are handed over, and each loads only the first time AdManager
        // sees its id.
        AdManager.getInstance().initialize(this, APP_ID, FEED_PLACEMENT, REWARD_PLACEMENT);
    }

    void showFeedAd() {
        // Each call builds a new FeedAd and replaces the reference to any earlier one.
        feedAd = new FeedAd(this);
        feedAd.show();
    }

    void showFullScreenAd() {
        // Prints false when the reward placement has no REWARD campaign loaded, otherwise true.
        print("full-screen shown " + SugarAdManager.instance().show(this, REWARD_PLACEMENT));
    }

    void startMediation() {
        mediator = new MovieMediator(this, MEDIATION_APP_ID);
        mediator.start();
        mediator.resume();
    }

    void playMediation() {
        // Needs startMediation to have run first, since mediator is only assigned there.
        print("mediator prepared " + mediator.isPrepared());
        print("mediator play " + mediator.play());
    }

    void checkDom() {
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating to a callback URL, which only
                // carries the check result; any other URL loads normally through false.
                if (DOMValidator.INSTANCE.isURLContainsCallback(url)) {
                    print("DOM has content: " + DOMValidator.INSTANCE.isHaveContent(url));
                    return true;
                }
                return false;
            }
        });
        // The WebView is attached to the layout before checkEmptyDOM runs on it.
        layout.addView(webView);
        DOMValidator.INSTANCE.checkEmptyDOM(webView);
    }

    @Override
    protected void onDestroy() {
        // mediator stays null unless startMediation was called.
        if (mediator != null) {
            mediator.destroy();
        }
        super.onDestroy();
    }

    /** The feed ad: a FeedLoader subclass that shows its view once loaded. */
    private class FeedAd extends FeedLoader implements NativeAdListener {

        FeedAd(Activity activity) {
            super(activity, FEED_PLACEMENT);
            // Registers itself as its own listener, so the outcome of loadAd comes back to the
            // methods below.
            setListener(this);
        }

        void show() {
            loadAd();
        }

        @Override
        public void onGlossomAdsLoadFinish(AdLoadInfo info) {
            print("feed load finish " + info.getPlacementId() + " tag " + info.getTag());
            // Builds the ad view at 640 by 360 pixels, adds it to the activity's layout, then
            // starts playback.
            createView(640, 360);
            layout.addView(getView());
            startPlayback();
        }

        @Override
        public void onGlossomAdsError(ErrorInfo.Code code) {
            print("feed error " + code);
        }

        @Override
        public void onGlossomAdsVideoStart(String adId) {
            print("feed start " + adId);
        }

        @Override
        public void onGlossomAdsVideoFinish(String adId) {
            print("feed finish " + adId);
            // A finished feed ad releases itself right after printing.
            release();
        }
    }
}
