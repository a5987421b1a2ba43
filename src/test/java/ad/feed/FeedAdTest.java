/*
 * Exercises FeedLoader, the in-feed video ad, on top of FeedTestSupport's server and call log: a
 * full load, play, click and finish run with its tracking counts, the NO_READY retry, the order of
 * the load checks and video player errors. Each test moves the main looper forward with idle and
 * then compares the recorded listener calls.
 */
package ad.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import ad.feed.data.AdFormat;
import ad.feed.data.Campaign;
import ad.feed.listener.NativeAdListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FeedAdTest extends FeedTestSupport {

    FeedLoader loader(String placementId) {
        // Each call gives a new loader reporting to the same call log, so calls from several
        // loaders land in one ordered list.
        FeedLoader loader = new FeedLoader(activity, placementId) { };
        loader.setListener((NativeAdListener) app);
        return loader;
    }

    @Test
    public void feedAdLoadsPlaysToTheEndAndTracksEachUrlOnce() throws Exception {
        load("feed_ad", AdFormat.FEED);
        FeedLoader loader = loader("feed_ad");
        loader.loadAd();
        // The view is made and attached before startPlayback; the 100 ms idle lets it lay out.
        loader.createView(320, 180);
        activity.setContentView(loader.getView());
        idle(100);
        loader.startPlayback();
        idle(1500);
        // The click at 1.6 s of looper time is expected as sec=1.
        find(loader.getView(), "More").performClick();
        // By now 3.6 s have passed, beyond the 3000 ms length that load gave the video.
        idle(2000);
        awaitRequests("/track/finish", 1);
        // The extra idle lets any duplicate tracking request show up in the counts below.
        idle(500);
        assertEquals(Arrays.asList("LoadFinish[feed_tag]", "VideoStart[ad_feed]", "VideoFinish[ad_feed]"), calls);
        assertTrue(server.getRequests().contains("GET /track/click?ad=feed&sec=1"));
        // Start, progress, finish and click each go once, and pause never, since playback was not
        // paused.
        assertEquals(Arrays.asList(1, 1, 1, 0, 1), Arrays.asList(server.count("/track/start"),
                server.count("/track/progress"), server.count("/track/finish"), server.count("/track/pause"),
                server.count("/track/click")));
        loader.release();
    }

    @Test
    public void loadsWithNothingReadyReportNoReadyOnceAfterOneRetry() throws Exception {
        FeedLoader loader = loader("no_such_placement");
        loader.loadAd();
        // Two loads with nothing ready report only once: no call by 1.9 s and a single NO_READY by
        // 6.9 s.
        loader.loadAd();
        idle(1900);
        assertEquals(0, calls.size());
        idle(5000);
        assertEquals(Arrays.asList("Error[NO_READY]"), calls);
    }

    /** The first failing check gives the code: network, ad type, cached video. */
    @Test
    public void loadReportsTheCodeOfTheFirstFailingCheck() throws Exception {
        Campaign feed = load("feed_ad", AdFormat.FEED);
        // reward_ad is loaded so its campaign is ready but of the wrong type for a feed loader.
        load("reward_ad", AdFormat.REWARD);
        loader("reward_ad").loadAd();
        // With its cached video deleted, feed_ad fails the cache check and reports NO_AD.
        ResourceCache.getInstance().getFile(feed.getVideoUri().toString(), feed.getAdId()).delete();
        loader("feed_ad").loadAd();
        idle(2100);
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the network check fails first, although the video is still
        // missing, so NETWORK_ERROR is reported.
        shadowOf(cm).setActiveNetworkInfo(null);
        loader("feed_ad").loadAd();
        idle(2100);
        assertEquals(Arrays.asList("Error[INVALID_AD_TYPE]", "Error[NO_AD]", "Error[NETWORK_ERROR]"), calls);
    }

    /** Playing with no view, or a video the player can't play, reaches the app as VIDEO_PLAYER_ERROR. */
    @Test
    public void playbackFailuresReachTheAppAsVideoPlayerError() throws Exception {
        Campaign feed = load("feed_ad", AdFormat.FEED);
        File video = ResourceCache.getInstance().getFile(feed.getVideoUri().toString(), feed.getAdId());
        // Makes the shadow player throw when given this file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video.getAbsolutePath()), new IOException("bad video"));
        FeedLoader loader = loader("feed_ad");
        // Called before loadAd and createView, with no view, which gives the first
        // VIDEO_PLAYER_ERROR.
        loader.startPlayback();
        loader.loadAd();
        loader.createView(320, 180);
        activity.setContentView(loader.getView());
        // Now the view exists and the load finished, so the second error comes from the player's
        // exception.
        loader.startPlayback();
        idle(500);
        assertEquals(Arrays.asList("Error[VIDEO_PLAYER_ERROR]", "LoadFinish[feed_tag]", "Error[VIDEO_PLAYER_ERROR]"), calls);
    }
}
