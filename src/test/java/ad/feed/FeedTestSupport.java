/*
 * Base for the feed and reward video tests: each test gets a new StubAdServer on stubs/data, a
 * started activity and an initialized AdManager, and every app listener call is turned into a
 * string in calls. The helpers move Robolectric's main looper forward, find text views, reload a
 * placement from the current server and give its video a playable length, and wait for tracking
 * requests.
 */
package ad.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ad.feed.data.AdFormat;
import ad.feed.data.Campaign;
import ad.feed.listener.AdRewardListener;
import ad.feed.listener.NativeAdListener;
import ad.feed.listener.VideoAdListener;

import com.glossomads.sdk.AdLoadInfo;
import com.glossomads.sdk.RewardInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.StubAdServer;

/** The stand-in server, an activity, the ad part initialized and the app listeners recorded. */
public abstract class FeedTestSupport {

    StubAdServer server;
    Activity activity;
    /**
     * A new list for each test, since JUnit makes a new instance per test.
     */
    final List<String> calls = new ArrayList<>();
    /** Records the app listener calls of both ad kinds, e.g. "Error[NO_READY]", "AdReward[true]". */
    final Object app = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
            NativeAdListener.class, VideoAdListener.class, AdRewardListener.class}, (p, m, a) -> {
        // The bracket shows an AdLoadInfo's tag, a RewardInfo's isRewarded, otherwise the second
        // argument if there is one, else the first; e.g. onGlossomAdsVideoFinish("ad_reward",
        // true) gives "VideoFinish[true]".
        Object arg = a[0] instanceof AdLoadInfo ? ((AdLoadInfo) a[0]).getTag()
                : a[0] instanceof RewardInfo ? ((RewardInfo) a[0]).isRewarded() : a.length > 1 ? a[1] : a[0];
        // substring(12) drops the twelve characters of "onGlossomAds", so onGlossomAdsVideoStart
        // becomes VideoStart.
        calls.add(m.getName().substring(12) + "[" + arg + "]");
        // null is the result for the void listener methods.
        return null;
    });

    @Before
    public void setUp() throws IOException {
        server = new StubAdServer(new File("stubs/data"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialized with no placements; load adds them test by test.
        AdManager.getInstance().initialize(activity, "app");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idle(long ms) throws InterruptedException {
        // idleFor moves the main looper's clock forward and runs what falls due; the short real
        // sleep gives background threads a moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(10);
    }

    /** The shown text view with that word under the view, or null. */
    public static View find(View view, String word) {
        // Matches only shown views with exactly that text, so a hidden view with the same label is
        // passed over.
        if (view instanceof TextView && view.isShown() && word.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order; the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Loads the placement from this test's server again (the store outlives tests) and waits. */
    Campaign load(String placementId, AdFormat format) throws Exception {
        // Removing both the controller and the stored campaigns makes initialize load the id again
        // from this server's URL.
        AdManager.getInstance().controllers.remove(placementId);
        CampaignStore.remove(placementId);
        AdManager.getInstance().setServerUrl(server.getBaseUrl());
        AdManager.getInstance().initialize(activity, "app", placementId);
        // Waits up to 200 rounds of 50 ms; if the placement never gets ready, getCampaign gives
        // null and the next line fails.
        for (int i = 0; i < 200 && !CampaignStore.isReady(placementId); i++) {
            idle(50);
        }
        Campaign campaign = CampaignStore.getCampaign(placementId, format);
        File video = ResourceCache.getInstance().getFile(campaign.getVideoUri().toString(), campaign.getAdId());
        // Tells the shadow player this file is a 3000 ms video that takes 100 ms to prepare, so
        // playback can reach its end within the tests' timelines.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        return campaign;
    }

    /** Idles until the server has seen that many requests under the path (or 10 s passed). */
    void awaitRequests(String path, int count) throws InterruptedException {
        // Returns quietly on timeout and leaves the caller's assertions to report it.
        for (int i = 0; i < 200 && server.count(path) < count; i++) {
            idle(50);
        }
    }
}
