/*
 * Runs ExampleActivity under Robolectric against a StubAdServer that serves the files in
 * stubs/data, stepping through the feed ad, the full-screen ad, the mediator and the DOM check in
 * turn. advance and waitFor move virtual time on the main looper, and short real sleeps let the
 * background request threads progress. Both ad parts must point at the server before the activity
 * is built. The videos are registered with the media player shadow only after both placements have
 * loaded, because that reads the cached files. At the end the activity is torn down and every
 * request the server logged is printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import ad.feed.AdManager;
import ad.feed.CampaignStore;
import ad.feed.FeedTestSupport;
import ad.feed.ResourceCache;
import ad.feed.data.AdFormat;
import ad.feed.data.Campaign;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import stub.StubAdServer;

/**
 * Runs ExampleActivity under Robolectric against the stand-in server, as a person would use the
 * app: each step, then the time it takes, printing each callback and the server's request log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer(new File("stubs/data"));
        AdManager.getInstance().setServerUrl(server.getBaseUrl());
        AdfurikunSdk.getInstance().setServerUrl(server.getBaseUrl());

        // setup drives the activity through creation and resume, so onCreate and its initialize
        // call run here.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // Continues once both placements have reported ready, or after 200 rounds when they never
        // do.
        waitFor(() -> activity.placementsLoaded == 2);
        giveVideoToPlayer(ExampleActivity.FEED_PLACEMENT, AdFormat.FEED);
        giveVideoToPlayer(ExampleActivity.REWARD_PLACEMENT, AdFormat.REWARD);

        activity.showFeedAd();
        advance(5000);

        activity.showFullScreenAd();
        advance(1500);
        tapOnTopWindow("More");
        advance(2500);
        tapOnTopWindow("Close");
        advance(500);

        activity.startMediation();
        waitFor(() -> activity.mediator.isPrepared());
        activity.playMediation();
        advance(1500);
        tapOnTopWindow("More");
        advance(2500);
        tapOnTopWindow("Close");
        advance(500);

        activity.checkDom();
        ShadowWebView webView = shadowOf(activity.webView);
        ExampleActivity.print("DOM check script loaded: " + webView.getLastLoadedUrl().startsWith("javascript:"));

        controller.pause().stop().destroy();
        // One second of real time lets request threads that are still running finish before the
        // server stops and its log is read.
        Thread.sleep(1000);
        server.stop();
        System.out.println("[server] " + server.getRequests().size() + " requests:");
        for (String line : server.getRequests()) {
            System.out.println("[server] " + line);
        }
    }

    /** The player stand-in is told how long each cached video is. */
    private static void giveVideoToPlayer(String placementId, AdFormat format) throws Exception {
        // Reads the loaded campaign and its cached file, so this only works after the placement
        // has loaded. A missing campaign is null here, and an uncached video makes getFile throw
        // AdError.
        Campaign campaign = CampaignStore.getCampaign(placementId, format);
        File file = ResourceCache.getInstance().getFile(campaign.getVideoUri().toString(), campaign.getAdId());
        // MediaInfo(3000, 100) describes a 3000 ms video with a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
    }

    private static void advance(long ms) throws InterruptedException {
        // Moves in 100 ms steps and rounds up, so advance(150) runs two steps, 200 ms of looper
        // time. The 10 ms real sleep per step gives background threads time to post their results
        // to the main looper.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 100 ms looper time plus a 40 ms real sleep, about 20 s of virtual
        // time. It returns without failing when the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            advance(100);
            Thread.sleep(40);
        }
    }

    private static void tapOnTopWindow(String word) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last view in the window list is taken as the top window.
        View button = FeedTestSupport.find(windows.get(windows.size() - 1), word);
        ExampleActivity.print("tap " + word + (button == null ? ": not shown" : ""));
        if (button != null) {
            button.performClick();
        }
    }
}
