/*
 * Robolectric tests of movie-reward mediation against a StubAdServer on loopback: the SDK and
 * AdManager are pointed at its base URL, a MovieMediator is started with fixed params, and request
 * lines are counted by path prefix to check info polling, retry spacing, event queries, record
 * calls and a full reward playback. The mediator works on its own looper (mediator.handler), so
 * step advances the main looper's virtual clock and then drains that looper, while await polls
 * with real sleeps for replies that arrive over the network. Each test ends with the mediator
 * destroyed and the server stopped.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import ad.feed.AdManager;
import ad.feed.CampaignStore;
import ad.feed.FeedTestSupport;
import ad.feed.ResourceCache;
import ad.feed.data.AdFormat;
import ad.feed.data.Campaign;
import ad.movie.SugarAdView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import sdk.common.identity.IdUtils;
import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    private StubAdServer server;
    private Activity activity;
    private MovieMediator mediator;

    @Before
    public void setUp() throws Exception {
        // The data folder is resolved against the working directory; the SDK's server URL is set
        // before any mediator exists, so its first info fetch comes here.
        server = new StubAdServer(new File("stubs/data"));
        AdfurikunSdk.getInstance().setServerUrl(server.getBaseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (mediator != null) {
            mediator.destroy();
        }
        server.stop();
    }

    /**
     * Starts a mediator for the app id (the ad part loading reward_ad afresh from this server) and
     * waits for its first fetch; returns its event query.
     */
    private String start(String appId) {
        // AdManager and CampaignStore are process-wide and outlive a test, so the reward_ad
        // controller (through the private map) and the stored campaign are dropped to force a load
        // from this test's server.
        AdManager.getInstance().setServerUrl(server.getBaseUrl());
        ((Map<?, ?>) ReflectionHelpers.getField(AdManager.getInstance(), "controllers")).remove("reward_ad");
        CampaignStore.remove("reward_ad");
        mediator = new MovieMediator(activity, appId);
        // Insertion order is kept; going by the record queries asserted below, only gender and age
        // reach them, as gend=fem&age=20, while a key with a space is the kind that logs invalid
        // params.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("bad key", "1");
        params.put("gender", "female");
        params.put("age", "20");
        params.put("extra", "x");
        mediator.setParams(params);
        mediator.start();
        mediator.resume();
        // Runs what start and resume posted to the mediator's thread, so the first fetch is under
        // way when this returns.
        shadowOf(mediator.handler.getLooper()).idle();
        return "?app_id=" + appId + "&session=" + mediator.sessionHash + "&device_id=" + IdUtils.getId();
    }

    /** Moves the clock on second by second, running what falls due on the mediator's thread. */
    private void step(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(mediator.handler.getLooper()).idle();
        }
    }

    /** Waits up to 10 s for n requests starting with the prefix, and no more. */
    private void await(String prefix, int n) throws InterruptedException {
        // Up to 500 rounds of 20 ms real sleep; the extra 50 ms before the exact assertEquals lets
        // a surplus request arrive, so too many fails as well as too few.
        for (int i = 0; i < 500 && server.count(prefix) < n; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(50);
        assertEquals(prefix, n, server.count(prefix));
    }

    @Test
    public void metaDataFlagsSwitchTheLogLinesAndAreReadOnce() throws Exception {
        Bundle meta = new Bundle();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = meta;
        AdfurikunSdk.getInstance().init(activity);
        AdnetworkWorkerCommon worker = new SugarAdWorker();
        for (boolean debug : new boolean[] {true, false}) {
            // Both caches are cleared each round and the flags flipped between the two calls, so
            // passing shows they are read once and cached: in the true round the logs keep the
            // invalid params line and lack the sdk-not-found line, in the false round the reverse.
            ReflectionHelpers.setStaticField(AdrurikunBuildConfig.class, "debugModeCache", null);
            ReflectionHelpers.setStaticField(AdrurikunBuildConfig.class, "detailLogCache", null);
            meta.putBoolean("adfurikun_test", debug);
            meta.putBoolean("adfurikun_detail_log", !debug);
            ShadowLog.clear();
            worker.setParams(Map.of("bad key", "v"));
            assertFalse(worker.isSdkAvailable("other", "com.example.NoSuchSdk"));
            meta.putBoolean("adfurikun_test", !debug);
            meta.putBoolean("adfurikun_detail_log", debug);
            worker.setParams(Map.of("bad key", "v"));
            assertFalse(worker.isSdkAvailable("other", "com.example.NoSuchSdk"));
            String logs = ShadowLog.getLogsForTag("adfurikun").stream().map(l -> l.msg).toList().toString();
            assertEquals(debug, logs.contains("invalid params [a-zA-Z0-9_-]"));
            assertEquals(!debug, logs.contains("other : sdk not found."));
        }
    }

    @Test
    public void domValidatorTellsCallbacksApartAndInjectsItsCheck() {
        DOMValidator v = DOMValidator.INSTANCE;
        assertTrue(v.isURLContainsCallback("file:///adf_callback/have_content"));
        assertTrue(v.isHaveContent("file:///adf_callback/have_content"));
        assertFalse(v.isNoContent("file:///adf_callback/have_content"));
        assertTrue(v.isNoContent("adf_callback/no_content"));
        assertFalse(v.isURLContainsCallback("https://a.example/ADF_CALLBACK/have_content"));
        WebView webView = new WebView(activity);
        v.checkEmptyDOM(webView);
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js.startsWith("javascript:(function() {"));
        assertTrue(js.contains("replace(\"adf_callback/have_content\")") && js.contains("replace(\"adf_callback/no_content\")"));
    }

    /** The document expires after 15 s and is refetched on the 10 s refresh; its worker never loads. */
    @Test
    public void adInfoLoopRefreshesSendsNoFillAndStopsOnDestroy() throws Exception {
        String q = start("media_wrong_pkg");
        await("/getinfo/media_wrong_pkg?device_id=" + IdUtils.getId() + "&ad_type=12", 1);
        await("/event/app_init" + q, 1);
        await("/event/ad_lookup" + q + "&adnetwork_key=sugar", 1);
        // At 0 s come one info fetch for ad_type 12, app_init and a sugar lookup; at 10 s the
        // document is still fresh, so the info count stays 1 while ad_nofill has gone out twice;
        // at 20 s it has expired and is fetched again with a second app_init.
        step(10);
        await("/getinfo/", 1);
        await("/event/app_init", 1);
        await("/event/ad_nofill" + q + "&elapsed=", 2);
        step(10);
        await("/getinfo/", 2);
        await("/event/app_init" + q, 2);
        // No placement request ever goes out, so the worker never loads and the mediator never
        // becomes prepared.
        assertEquals(0, server.count("/placement/"));
        assertFalse(mediator.isPrepared());
        // After destroy, 40 virtual seconds, past several refresh periods, must bring no new
        // request, and the mediator's looper thread must end within 1 s.
        mediator.destroy();
        int requests = server.getRequests().size();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(40));
        Thread.sleep(200);
        assertEquals(requests, server.getRequests().size());
        Thread thread = mediator.handler.getLooper().getThread();
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void failingServerRetriesAt0And30And120SecondsThenFallsBackToTheCachedDocument() throws Exception {
        // The first fetch goes to the good server; only later fetches reach the one built on an
        // empty folder, which answers 404 to every info path.
        start("media_wrong_pkg");
        StubAdServer failing = new StubAdServer(Files.createTempDirectory("empty").toFile());
        AdfurikunSdk.getInstance().setServerUrl(failing.getBaseUrl());
        // Steps add up: at 19, 20, 49, 50, 169 and 170 s the failing server must have seen 0, 2,
        // 2, 3, 3 and 6 info fetches.
        int[][] secondsAndFetches = {{19, 0}, {1, 2}, {29, 2}, {1, 3}, {119, 3}, {1, 6}};
        for (int[] expected : secondsAndFetches) {
            step(expected[0]);
            assertEquals(expected[1], failing.count("/getinfo/"));
        }
        failing.stop();
    }

    @Test
    public void eventsCarryTheirValues() throws Exception {
        String q = start("media_wrong_pkg");
        await("/event/ad_lookup" + q + "&adnetwork_key=sugar", 1);
        // A failed lookup followed 20 ms later by two ready calls must send one ad_ready, with
        // retry_count=1 and try_time at least 20; the last assertion shows recordLookup itself
        // sends no lookup event.
        mediator.recordLookup("sugar", false);
        Thread.sleep(20);
        mediator.onAdReady("sugar");
        mediator.onAdReady("sugar");
        await("/event/ad_ready" + q + "&adnetwork_key=sugar&retry_count=1&try_time=", 1);
        String ready = server.getRequests().stream().filter(r -> r.contains("/ad_ready")).findFirst().get();
        // try_time must be the last parameter: the 9 characters of "try_time=" are skipped and the
        // rest of the line parsed.
        assertTrue(Long.parseLong(ready.substring(ready.indexOf("try_time=") + 9)) >= 20);
        assertFalse(mediator.play());
        await("/event/video_error" + q + "&error_kind=queue_empty", 1);
        mediator.sendPlayError("sugar", 7, "bad video");
        // The message is form-encoded, a space becoming +.
        await("/event/video_error" + q
                + "&adnetwork_key=sugar&error_kind=play_error&error_code=7&error_message=bad+video", 1);
        assertEquals(1, server.count("/event/ad_lookup"));
    }

    @Test
    public void workerTakesItsDetailAndRecordsWithTheDocumentsLimits() throws Exception {
        start("media_wrong_pkg");
        // The first worker takes weight 3, test mode and user_ad_id ua_wrong from this app's
        // document and reports its package name invalid; each record must still be sent once as a
        // GET with that query.
        AdnetworkWorkerCommon worker = mediator.workers.get(0);
        assertEquals(3, worker.weight);
        assertTrue(worker.testMode);
        assertFalse(worker.isPackageNameValid());
        worker.recordImpression();
        worker.recordClick();
        worker.recordFinished();
        String rec = "?app_id=media_wrong_pkg&user_ad_id=ua_wrong&request_id=" + IdUtils.getId() + "&gend=fem&age=20";
        for (String path : new String[] {"/imp", "/click", "/finish"}) {
            await(path, 1);
            assertTrue(server.getRequests().contains("GET " + path + rec));
        }
    }

    @Test
    public void sugarAdWorkerPlaysTheRewardAdThroughTheMediator() throws Exception {
        String q = start("media_app");
        // Preparation waits on downloads done off the loopers, so each 1 s step gets 50 ms of real
        // time, for up to 100 rounds.
        for (int i = 0; i < 100 && !mediator.isPrepared(); i++) {
            step(1);
            Thread.sleep(50);
        }
        assertTrue(mediator.isPrepared());
        step(3);
        await("/event/ad_lookup" + q + "&adnetwork_key=sugar", 1);
        await("/event/ad_ready" + q + "&adnetwork_key=sugar&retry_count=0&try_time=", 1);
        await("/event/ad_fill" + q, 1);

        Campaign campaign = CampaignStore.getCampaign("reward_ad", AdFormat.REWARD);
        File video = ResourceCache.getInstance().getFile(campaign.getVideoUri().toString(), campaign.getAdId());
        // The cached video is given a 2000 ms duration, so the two 2 s steps around the More click
        // cover the whole playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 100));
        assertTrue(mediator.play());
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // play adds the ad as a window of its own, so it is found through the window manager's
        // shadow rather than the activity's views.
        View adView = windows.getViews().stream().filter(v -> v instanceof SugarAdView).findFirst().get();
        step(2);
        FeedTestSupport.find(adView, "More").performClick();
        step(2);
        String rec = "?app_id=media_app&user_ad_id=ua_sugar&request_id=" + IdUtils.getId() + "&gend=fem&age=20";
        for (String path : new String[] {"/imp", "/click", "/finish"}) {
            await(path, 1);
            assertTrue(server.getRequests().contains("GET " + path + rec));
        }
        // After one playback the ad is used up and the mediator is no longer prepared.
        assertFalse(mediator.isPrepared());
    }
}
