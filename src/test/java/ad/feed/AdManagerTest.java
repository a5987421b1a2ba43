/*
 * Runs AdManager end to end under Robolectric against a StubAdServer serving files from
 * stubs/data, with an observer that records app lifecycle and load events. The static helpers
 * init, await and logged are reused by the other test classes. await idles the main looper and
 * sleeps in 50 ms steps for up to 200 rounds, about 10 s, and then asserts. The tests cover
 * placement loading and caching, request parameters, foreground tracking and tracking retries.
 */
package ad.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ad.feed.data.AdFormat;
import ad.feed.data.Campaign;
import ad.feed.listener.AdObserver;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private StubAdServer server;
    /**
     * setup takes the activity through create, start and resume, so the later pause and stop begin
     * from resumed.
     */
    private final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
    /**
     * Copy-on-write so the test thread can stream it while callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AdObserver observer = new AdObserver() {
        public void onAppForeground() { events.add("fg"); }
        public void onAppBackground() { events.add("bg"); }
        public void onLoadReady() { events.add("ready"); }
        public void onLoadFailed() { events.add("failed"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer(new File("stubs/data"));
        // AdManager is a singleton that outlives each test, so it is pointed at this test's server
        // every time.
        AdManager.getInstance().setServerUrl(server.getBaseUrl());
        AdManager.getInstance().registerObserver(observer);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this observer from adding to a later test's events through the
        // shared singleton.
        AdManager.getInstance().unregisterObserver(observer);
        server.stop();
    }

    /** Initializes and waits for the advertising id (asked once per process) to come back. */
    static void init(Activity activity, String... placementIds) throws Exception {
        AdManager.getInstance().initialize(activity, "app1", placementIds);
        // fetchingAdvertisingInfo is static on FeedManager; waiting for it to clear means later
        // requests can carry the device id.
        await(() -> !FeedManager.fetchingAdvertisingInfo);
    }

    static void await(BooleanSupplier done) throws Exception {
        // Each round first runs what is posted to the main looper, then sleeps to let background
        // work go on; the final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean logged(String text) {
        // Searches every log line Robolectric captured for the substring.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    private long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    @Test
    public void initializeLoadsPlacementsAndReportsEachOutcome() throws Exception {
        // Other tests in this process may have loaded these ids against another server.
        AdManager.getInstance().controllers.keySet().removeAll(List.of("feed_ad", "reward_ad", "missing_ad"));
        // Params added here are expected in the placement request as &app_name=Demo.
        AdManager.getInstance().getParams().put("app_name", "Demo");
        init(activity.get(), "feed_ad", "reward_ad", "missing_ad");
        // Two of the three ids load and one fails, and the skip image log line shows the assets
        // came from this server.
        await(() -> count("ready") == 2 && count("failed") == 1
                && logged("skip button image loaded  url : " + server.getBaseUrl() + "/image/skip.png"));

        Campaign feed = CampaignStore.getCampaign("feed_ad", AdFormat.FEED);
        Campaign reward = CampaignStore.getCampaign("reward_ad", AdFormat.REWARD);
        for (Campaign c : new Campaign[] {feed, reward}) {
            assertTrue(ResourceCache.getInstance().isCached(c.getVideoUri().toString(), c.getAdId()));
        }
        assertFalse(CampaignStore.isReady("missing_ad"));
        assertTrue(logged("placement load failed  placement : missing_ad"));
        // The id AdvertisingIdClient gives under test must appear as device_id, followed by
        // enabled=1, in the feed_ad request.
        String id = AdvertisingIdClient.getAdvertisingIdInfo(null).getId();
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("GET /placement/feed_ad?platform=Android")
                && r.contains("&device_id=" + id + "&enabled=1&") && r.contains("&app_name=Demo")));
    }

    @Test
    public void activityStopAndStartReachObservers() throws Exception {
        init(activity.get());
        // Robolectric gives each test a new Application, so register on this one.
        ForegroundTracker.getInstance().register();
        // Only the latest event is checked, since init and setup may already have recorded others.
        activity.pause().stop();
        assertEquals("bg", events.get(events.size() - 1));
        activity.start();
        assertEquals("fg", events.get(events.size() - 1));
        assertTrue(ForegroundTracker.getInstance().isForeground());
    }

    @Test
    public void trackingFillsMacrosAndRetriesUnreachableUrls() throws Exception {
        init(activity.get());
        Campaign c = CoreRulesTest.placement("feed_ad", server.getBaseUrl()).getCampaigns().get(0);
        // 2999 ms is expected as sec=2, so the seconds are truncated, not rounded, when the click
        // URL's ad and sec macros are filled.
        AdTracker.track(c, AdTracker.AdEvent.AD_CLICK, 2999);
        AdTracker.trackPlayedPoint(c, "3");
        await(() -> server.count("/track/click?ad=feed&sec=2") == 1 && server.count("/track/point?ad=feed&point=3") == 1);

        int port;
        // Binding port 0 gets a free port, and closing it at once leaves a port where nothing is
        // expected to listen, so tracking there fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/track/x";
        AdTracker.track(c, url);
        await(() -> logged("tracking failed  url : " + url));
        // Once the failure is logged, the lines for both retries must already be there.
        assertTrue(logged("tracking retry 1  url : " + url) && logged("tracking retry 2  url : " + url));
    }
}
