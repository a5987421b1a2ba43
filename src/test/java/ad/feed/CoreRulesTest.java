/*
 * Checks rules of the ad part that need little setup: ResourceCache keys a file by URL and ad id
 * together, CampaignStore answers by format and forgets a placement on a hard load failure, and
 * AdRequestQueue holds work until the advertising info is ready. placementJson and placement read
 * placement files from stubs/data and are reused by the other tests to build Placements aimed at
 * any base URL.
 */
package ad.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import ad.feed.data.AdFormat;
import ad.feed.data.Placement;
import ad.feed.error.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** The stand-in's placement file as the server sends it from that base URL. */
    static String placementJson(String name, String base) throws Exception {
        String json = new String(Files.readAllBytes(new File("stubs/data/placement", name).toPath()), "UTF-8");
        return json.replace("${BASE}", base);
    }

    static Placement placement(String name, String base) throws Exception {
        return Placement.parse(placementJson(name, base));
    }

    @Test
    public void cacheIsKeyedByAdIdAndUrl() throws Exception {
        // The SDK is initialized, with no placements, before the cache is used.
        AdManagerTest.init(Robolectric.buildActivity(Activity.class).setup().get());
        StubAdServer server = new StubAdServer(new File("stubs/data"));
        String url = server.getBaseUrl() + "/video/feed.mp4";
        ResourceCache cache = ResourceCache.getInstance();
        try {
            File file = cache.download(url, "ad_rule");
            assertEquals(file, cache.getFile(url, "ad_rule"));
            // A different query string is another URL, and the same URL under another ad id is
            // another entry.
            assertFalse(cache.isCached(url + "?v=2", "ad_rule"));
            assertFalse(cache.isCached(url, "ad_other"));
            // getFile on a key that isn't cached throws AdError with code NOT_CACHED rather than
            // returning null.
            try {
                cache.getFile(url + "?v=2", "ad_rule");
                fail();
            } catch (AdError e) {
                assertEquals(AdError.NOT_CACHED, e.getCode());
            }
            String missing = server.getBaseUrl() + "/video/none.mp4";
            try {
                cache.download(missing, "ad_rule");
                fail();
            } catch (IOException e) {
                // A failed download leaves nothing cached under that key.
                assertFalse(cache.isCached(missing, "ad_rule"));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void storeAnswersByFormatAndFailureKind() throws Exception {
        Placement feed = placement("feed_ad", "http://h");
        CampaignStore.put("rule_feed", feed);
        CampaignStore.put("rule_reward", placement("reward_ad", "http://h"));
        // isValidType passes only the feed placement here.
        assertTrue(CampaignStore.isValidType("rule_feed"));
        assertFalse(CampaignStore.isValidType("rule_reward"));
        assertSame(feed.getCampaigns().get(0), CampaignStore.getCampaign("rule_feed", AdFormat.FEED));
        // Asking a placement for a format it doesn't hold gives null, not a campaign of another
        // format.
        assertNull(CampaignStore.getCampaign("rule_feed", AdFormat.REWARD));
        assertEquals("ad_reward", CampaignStore.getCampaign("rule_reward", AdFormat.REWARD).getAdId());

        // handleLoadFailure(true) keeps what is stored, while false clears it: isReady turns false
        // and getCampaign gives null.
        new PlacementController("rule_feed").handleLoadFailure(true);
        assertTrue(CampaignStore.isReady("rule_feed"));
        new PlacementController("rule_feed").handleLoadFailure(false);
        assertFalse(CampaignStore.isReady("rule_feed"));
        assertNull(CampaignStore.getCampaign("rule_feed", AdFormat.FEED));
    }

    @Test
    public void queueHoldsRequestsUntilAdvertisingInfoIsReady() throws Exception {
        AdRequestQueue queue = new AdRequestQueue();
        AtomicInteger runs = new AtomicInteger();
        queue.add(runs::incrementAndGet);
        // The 200 ms wait shows the task doesn't run on its own before onAdvertisingInfoReady.
        Thread.sleep(200);
        assertEquals(0, runs.get());
        queue.onAdvertisingInfoReady();
        AdManagerTest.await(() -> runs.get() == 1);
        // Once ready, tasks added later run without another signal.
        queue.add(runs::incrementAndGet);
        AdManagerTest.await(() -> runs.get() == 2);
    }
}
