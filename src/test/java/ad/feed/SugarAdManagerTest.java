/*
 * Drives the full-screen reward ad through SugarAdManager.show and the SugarAdView it puts in the
 * window, with the recording proxy as video and reward listener. Tests cover playing to the end
 * with reward, skipping, closing without skip config, landscape sizing, an uncached video, showing
 * a paused view again and the back key, checking both the listener calls and the tracking requests
 * the server saw.
 */
package ad.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import ad.feed.data.AdFormat;
import ad.feed.data.Campaign;
import ad.feed.data.Placement;
import ad.feed.listener.AdRewardListener;
import ad.feed.listener.VideoAdListener;
import ad.movie.SugarAdView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SugarAdManagerTest extends FeedTestSupport {

    @Before
    public void listen() {
        // Both listeners are held by shared objects, so they are set to this test's proxy every
        // time.
        SugarAdManager.setVideoListener((VideoAdListener) app);
        AdManager.getInstance().setRewardListener((AdRewardListener) app);
    }

    /** The full-screen view shown last. */
    static SugarAdView shownView() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window view is taken to be the ad; the cast fails if it is something else.
        return (SugarAdView) views.get(views.size() - 1);
    }

    void show() throws Exception {
        // show must return true; then 300 ms of looper time pass.
        assertTrue(SugarAdManager.instance().show(activity, "reward_ad"));
        idle(300);
    }

    @Test
    public void rewardableAdPlayedToTheEndClosesWithReward() throws Exception {
        load("reward_ad", AdFormat.REWARD);
        show();
        idle(1500);
        // The click at 1.8 s of looper time is tracked as sec=1.
        find(shownView(), "More").performClick();
        idle(2000);
        // Close is clicked at about 3.8 s, after the 3000 ms video has ended.
        find(shownView(), "Close").performClick();
        awaitRequests("/track/finish", 1);
        idle(300);
        assertEquals(Arrays.asList("VideoStart[ad_reward]", "VideoClick[ad_reward]", "VideoFinish[true]",
                "VideoClose[ad_reward]", "AdReward[true]"), calls);
        // Exactly one click request, so the More click is tracked once.
        assertEquals(Arrays.asList("GET /track/click?ad=reward&sec=1"), server.getRequests().stream()
                .filter(r -> r.contains("/track/click")).collect(Collectors.toList()));
        // A video that plays out sends no skip URL.
        assertEquals(Arrays.asList(1, 1, 1, 0), Arrays.asList(server.count("/track/start"),
                server.count("/track/point"), server.count("/track/finish"), server.count("/track/skip")));
    }

    @Test
    public void skippedAdClosesWithoutRewardAndSendsTheSkipUrl() throws Exception {
        load("reward_ad", AdFormat.REWARD);
        show();
        idle(1500);
        // A close request at 1.8 s, before the end, counts as a skip: the skip URL gets sec=1 and
        // no finish is sent.
        SugarAdManager.instance().requestClose();
        awaitRequests("/track/skip", 1);
        idle(300);
        assertEquals(Arrays.asList("VideoStart[ad_reward]", "VideoClose[ad_reward]", "AdReward[false]"), calls);
        assertTrue(server.getRequests().contains("GET /track/skip?ad=reward&sec=1"));
        assertEquals(0, server.count("/track/finish"));
    }

    /** Without a skip object there is no skip button, and a close request ends the ad sending no skip URL. */
    @Test
    public void closeRequestedForAnAdWithoutSkipConfigClosesWithoutReward() throws Exception {
        load("reward_ad", AdFormat.REWARD);
        // The regex cuts from the "skip" key to the end of its line, so it strips a skip entry
        // only when that entry sits on a single line.
        String json = CoreRulesTest.placementJson("reward_ad", server.getBaseUrl()).replaceAll("\"skip\".*\n", "");
        // The same base URL keeps the video URLs and ad id, so the video cached by load still
        // matches.
        CampaignStore.put("reward_ad", Placement.parse(json));
        show();
        idle(2500);
        assertNull(find(shownView(), "Skip"));
        SugarAdManager.instance().requestClose();
        idle(300);
        assertEquals(Arrays.asList("VideoStart[ad_reward]", "VideoClose[ad_reward]", "AdReward[false]"), calls);
        // After the close no SugarAdView is left in the window.
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().stream().noneMatch(v -> v instanceof SugarAdView));
        // A real sleep, so a skip request sent in the background would have reached the server by
        // now.
        Thread.sleep(300);
        assertEquals(0, server.count("/track/skip"));
    }

    /** In landscape the frame keeps the screen's height and is 16:9 of it wide. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void landscapeAdFillsA16To9Frame() throws Exception {
        load("reward_ad", AdFormat.REWARD);
        show();
        assertEquals(Arrays.asList(640, 360), Arrays.asList(shownView().getWidth(), shownView().getHeight()));
    }

    @Test
    public void uncachedCampaignClosesThroughTheErrorPath() throws Exception {
        Campaign campaign = load("reward_ad", AdFormat.REWARD);
        // Deleting the file after load leaves the campaign in the store without its video.
        ResourceCache.getInstance().getFile(campaign.getVideoUri().toString(), campaign.getAdId()).delete();
        show();
        // show still returns true, but the ad closes at once with no start and no reward.
        assertEquals(Arrays.asList("VideoClose[ad_reward]", "AdReward[false]"), calls);
        // count("/track/") takes in every tracking path, so no tracking request was made at all.
        assertEquals(0, server.count("/track/"));
    }

    /** A view shown again in the session goes on from the kept phase and position; start and points go once. */
    @Test
    public void viewShownAgainContinuesTheSession() throws Exception {
        load("reward_ad", AdFormat.REWARD);
        show();
        idle(1500);
        // The view is paused at 1.8 s and then shown again through show.
        shownView().pause();
        show();
        idle(1000);
        SugarAdManager.instance().requestClose();
        awaitRequests("/track/skip", 1);
        idle(300);
        // sec=2 shows the position went on from before the pause; a restart from zero would give
        // sec=1 after 1.3 s.
        assertTrue(server.getRequests().contains("GET /track/skip?ad=reward&sec=2"));
        // Start, point and pause each go once although the view was shown twice.
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(server.count("/track/start"),
                server.count("/track/point"), server.count("/track/pause")));
        assertEquals("AdReward[false]", calls.get(calls.size() - 1));
    }

    /** The back key closes the ad only once it has played to the end. */
    @Test
    public void backKeyClosesOnlyAfterTheFinish() throws Exception {
        load("reward_ad", AdFormat.REWARD);
        show();
        // The same ACTION_UP back event is sent before and after the end.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        SugarAdView view = shownView();
        view.dispatchKeyEvent(back);
        assertFalse(calls.contains("VideoClose[ad_reward]"));
        // 3.5 s more passes the 3000 ms video, after which the same back key closes the ad.
        idle(3500);
        view.dispatchKeyEvent(back);
        assertTrue(calls.contains("VideoClose[ad_reward]"));
    }
}
