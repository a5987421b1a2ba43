/*
 * Robolectric tests that drive VideoAdView inside a resumed activity and move the paused main
 * looper's virtual clock to check skip-button timing, the end card with replay and close, the
 * clickable banner card, privacy-card failures, the mute icon and native-ad pausing on visibility
 * changes. Every AdViewListener call lands in one ordered list of strings through a dynamic proxy,
 * so assertions compare text such as "onFinish[true]". Each test builds its views through start,
 * then finds children by type or button text and clicks them.
 */
package ad.player.view;

import static android.os.Looper.getMainLooper;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import ad.player.view.AdConfig.AdType;

@RunWith(RobolectricTestRunner.class)
public class VideoAdViewTest {

    /**
     * Ordered record of listener calls: the method name alone when there are no arguments (the
     * proxy gets null then), otherwise the name plus Arrays.toString of the arguments, so
     * onClose(true) becomes "onClose[true]".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The ternary only lets add run inside the lambda; the handler returns null for every call,
     * which suits void methods but would throw on unboxing for a primitive return type.
     */
    private final AdViewListener recorder = (AdViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AdViewListener.class}, (p, m, a) -> calls.add(m.getName() + (a == null ? "" : Arrays.toString(a))) ? null : null);
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /** A 6 s video, skip button after 3 s, banner after 2 s, privacy icon at once. */
    private VideoAdView start(AdType type, boolean skippable, String bannerUrl) throws Exception {
        // The temp file is empty; addMediaInfo maps its path to a 6000 ms duration and a 100 ms
        // preparation delay, so the shadow media player plays it without decoding anything.
        File video = File.createTempFile("video", ".mp4", activity.getCacheDir());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(6000, 100));
        AdConfig config = new AdConfig();
        config.setWidth(320);
        config.setHeight(180);
        config.setType(type);
        config.setVideoFile(video);
        config.setUrl("http://127.0.0.1/card/end.html");
        config.setVideoData(new VideoInfo(video, 0, 1, 3, skippable));
        config.setImageData(new ImageInfo("http://127.0.0.1/privacy", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0));
        config.setClickableData(new ClickableCardData(bannerUrl, null, 2, 2));
        config.setEndCardEnabled(true);
        VideoAdView view = new VideoAdView(activity, config);
        view.setAdViewListener(recorder);
        root.addView(view);
        // Lets attach and layout run before start; the 200 ms after start exceed the 100 ms
        // preparation delay, so onPrepared is already recorded on return, about 250 ms into
        // virtual time.
        idle(50);
        view.start();
        idle(200);
        return view;
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Looks at direct children only and returns the first match; the AssertionError makes a
     * missing view fail the test rather than yield null.
     */
    private static View child(ViewGroup group, Predicate<View> test) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (test.test(group.getChildAt(i))) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no such child");
    }

    private static View button(ViewGroup group, String word) {
        return child(group, v -> v instanceof TextView && word.contentEquals(((TextView) v).getText()));
    }

    /**
     * Each round moves virtual time 100 ms and sleeps 10 ms of real time, for up to 100 rounds (10
     * s virtual), then asserts with the whole call list in the message.
     */
    private void waitFor(String call) throws InterruptedException {
        for (int i = 0; i < 100 && !calls.contains(call); i++) {
            idle(100);
            Thread.sleep(10);
        }
        assertTrue(call + " in " + calls, calls.contains(call));
    }

    @Test
    public void videoPlaysSkipButtonAppearsEndCardReplaysAndCloses() throws Exception {
        VideoAdView view = start(AdType.REWARD, true, "http://127.0.0.1/more");
        assertEquals(Arrays.asList("onStart", "onPrepared"), calls.subList(0, 2));
        View skip = button(view, "Skip");
        // Timeline from about 0.25 s: at 1.75 s a play-time call with arguments 6 and 1 is
        // recorded and skip is still hidden; at 3.75 s the 3 s threshold has passed; at 6.75 s the
        // 6 s video has ended.
        idle(1500);
        assertTrue(calls.contains("onChangedPlayTime[6, 1]"));
        assertEquals(INVISIBLE, skip.getVisibility());
        idle(2000);
        assertEquals(VISIBLE, skip.getVisibility());
        idle(3000);
        assertTrue(calls.contains("onFinish[true]"));
        assertEquals(VISIBLE, view.endCard.getVisibility());
        button(view.endCard, "Replay").performClick();
        assertTrue(calls.contains("onReplay") && view.playerView.isPlaying());
        assertEquals(INVISIBLE, view.endCard.getVisibility());
        // Replay restarts the 6 s video, so 6.5 s later a second onFinish[true] must be recorded.
        idle(6500);
        assertEquals(2, Collections.frequency(calls, "onFinish[true]"));
        button(view.endCard, "Close").performClick();
        assertEquals("onClose[true]", calls.get(calls.size() - 1));
        assertNull(view.getParent());
    }

    @Test
    public void skipShowsEndCardOnlyForSkippableVideoWithNetwork() throws Exception {
        VideoAdView endCard = start(AdType.REWARD, true, "http://127.0.0.1/more");
        idle(3500);
        button(endCard, "Skip").performClick();
        assertEquals(VISIBLE, endCard.endCard.getVisibility());
        assertTrue(calls.contains("onSkip") && !calls.toString().contains("onClose"));

        // The list is not cleared, but the first view recorded no onClose, so onClose[false] below
        // can only come from this view.
        VideoAdView notSkippable = start(AdType.REWARD, false, "http://127.0.0.1/more");
        idle(3500);
        button(notSkippable, "Skip").performClick();
        assertTrue(calls.contains("onClose[false]") && null == notSkippable.getParent());

        // Without clearing, the previous view's onClose[false] would satisfy the offline
        // assertion.
        calls.clear();
        // getActiveNetworkInfo now returns null, and skipping a skippable video must then close
        // the view instead of showing the end card.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VideoAdView offline = start(AdType.REWARD, true, "http://127.0.0.1/more");
        idle(3500);
        button(offline, "Skip").performClick();
        assertTrue(calls.contains("onClose[false]") && null == offline.getParent());
    }

    @Test
    public void bannerOpensHttpCardInAppAndSugarLinkOutsideIgnoringFastSecondClick() throws Exception {
        VideoAdView card = start(AdType.REWARD, true, "http://127.0.0.1/more");
        idle(2500);
        View more = button(card, "More");
        assertEquals(VISIBLE, more.getVisibility());
        more.performClick();
        // A second click at the same virtual instant must be ignored: exactly one CLICKABLE_EVENT
        // is recorded.
        more.performClick();
        assertEquals(1, Collections.frequency(calls, "onClicked[CLICKABLE_EVENT]"));
        assertTrue(calls.contains("onPause") && !card.playerView.isPlaying());
        assertEquals(VISIBLE, card.clickableCard.getVisibility());
        button(card.clickableCard, "Close").performClick();
        assertTrue(calls.contains("onResume") && card.playerView.isPlaying());

        // A "sugars" link must not open the in-app card (clickableCard stays null) but start an
        // outside activity for the same address with the https scheme.
        VideoAdView link = start(AdType.REWARD, true, "sugars://127.0.0.1/more");
        idle(2500);
        button(link, "More").performClick();
        assertNull(link.clickableCard);
        assertEquals("https://127.0.0.1/more", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyIconOpensPrivacyCardAndMuteIconTogglesSound() throws Exception {
        VideoAdView view = start(AdType.REWARD, true, "http://127.0.0.1/more");
        child(view, v -> v instanceof ImageCardView).performClick();
        assertTrue(calls.contains("onPause"));
        assertEquals(VISIBLE, view.privacyCard.getVisibility());
        CardWebView page = (CardWebView) child(view.privacyCard, v -> v instanceof CardWebView);
        // The same page error is reported by connectivity: with a network it becomes
        // PRIVACY_CARD_INVALID_URL, without one PRIVACY_CARD_LOAD_ERROR; the filter keeps only
        // failures, so exactly these two, in this order, must appear.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "failed", "http://127.0.0.1/privacy");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "failed", "http://127.0.0.1/privacy");
        assertEquals(Arrays.asList("onFailure[PRIVACY_CARD_INVALID_URL, http://127.0.0.1/privacy]",
                "onFailure[PRIVACY_CARD_LOAD_ERROR, http://127.0.0.1/privacy]"), calls.stream()
                .filter(c -> c.startsWith("onFailure")).collect(Collectors.toList()));
        button(view.privacyCard, "Close").performClick();
        assertTrue(calls.contains("onResume") && view.playerView.isPlaying());

        view.muteIcon.performClick();
        assertTrue(calls.contains("onSoundChange[true]") && view.muteIcon.isMuted());
    }

    @Test
    public void nativeAdPausesWhileHiddenResumesWhenShownAndStopsCheckingOnDestroy() throws Exception {
        // For NATIVE_AD, pause and resume follow visibility later through view.handler, so they
        // are awaited with waitFor rather than asserted at once.
        VideoAdView view = start(AdType.NATIVE_AD, true, "http://127.0.0.1/more");
        assertTrue(view.playerView.isPlaying());
        view.setVisibility(INVISIBLE);
        waitFor("onPause");
        assertFalse(view.playerView.isPlaying());
        view.setVisibility(VISIBLE);
        waitFor("onResume");
        assertTrue(view.playerView.isPlaying());

        // The privacy card is opened before destroy; the handler is held in a local for the check
        // afterwards, which requires destroy to leave no visibilityCheck callback pending.
        child(view, v -> v instanceof ImageCardView).performClick();
        Handler handler = view.handler;
        view.destroy();
        assertFalse(handler.hasCallbacks(view.visibilityCheck));
    }
}
