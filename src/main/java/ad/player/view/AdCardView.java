/*
 * Frame that stacks a CardWebView filling it with two fixed buttons on top, and forwards the web
 * view's page, error and click events to a single Listener. load() clears the loadable flag and a
 * finished page sets it, so isLoadable() tells whether the latest load succeeded. Its size always
 * follows the shared AdConfig width and height, applied at construction and again on each
 * onResize().
 */
package ad.player.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import ad.player.util.DisplayUtils;
import ad.player.view.CardWebView.CardType;

/**
 * A card page (end, clickable or privacy card) in a CardWebView, with a replay and a close button
 * over it.
 */
class AdCardView extends FrameLayout {

    interface Listener {
        void onReady();
        void onUrlResolved(String url);
        void onLoadFailed(String url, boolean isCardBlock);
        void onDismiss();
    }

    private final AdConfig config;
    private final CardWebView webView;
    private final TextView replayButton;
    private final TextView closeButton;
    private Listener listener;
    /**
     * Stays false after an error, since only onPageLoaded sets it.
     */
    private boolean loadable = false;

    AdCardView(Context context, AdConfig config, CardType cardType) {
        super(context);
        this.config = config;
        setBackgroundColor(Color.WHITE);

        webView = new CardWebView(context, config, cardType);
        webView.setListener(new CardWebView.CardWebListener() {
            @Override
            public void onPageLoaded(String url) {
                loadable = true;
            }

            @Override
            public void onError(String url) {
                // A failure while the card is not shown blocks the card.
                if (null != listener) {
                    // isShown() is false while this view or an ancestor is not visible or the view
                    // is detached, so a failure during a background load passes true.
                    listener.onLoadFailed(url, !isShown());
                }
            }

            @Override
            public void onClick(String url) {
                if (null != listener) {
                    // Passes the clicked URL on without opening it; the listener decides what to
                    // do with it.
                    listener.onUrlResolved(url);
                }
            }
        });
        // Added first so the buttons added later draw above the page.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        replayButton = createButton(context, "Replay", Color.rgb(0x2e, 0x7d, 0x32), Gravity.BOTTOM | Gravity.LEFT);
        replayButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onDismiss();
            }
        });
        closeButton = createButton(context, "Close", Color.rgb(0xc6, 0x28, 0x28), Gravity.TOP | Gravity.RIGHT);
        closeButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onReady();
            }
        });
        updateSize();
    }

    /**
     * A placeholder button: a solid box in the given colour with a white word on it.
     */
    private TextView createButton(Context context, String text, int color, int gravity) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(color);
        // An 8 dp margin around a 72 by 32 dp box; at density 3 that is 24 px of margin around a
        // 216 by 96 px button.
        int margin = (int) DisplayUtils.dpToPx(context, 8);
        LayoutParams params = new LayoutParams((int) DisplayUtils.dpToPx(context, 72), (int) DisplayUtils.dpToPx(context, 32), gravity);
        params.setMargins(margin, margin, margin, margin);
        addView(button, params);
        return button;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each button is set GONE rather than invisible, so a hidden one takes no space in layout.
     */
    void setButtonsVisible(boolean replay, boolean close) {
        replayButton.setVisibility(replay ? VISIBLE : GONE);
        closeButton.setVisibility(close ? VISIBLE : GONE);
    }

    /**
     * True once the page has loaded.
     */
    boolean isLoadable() {
        return loadable;
    }

    void load() {
        // Cleared before loading so a page from an earlier load does not count for this one.
        loadable = false;
        webView.load();
    }

    void resume() {
        webView.onResume();
    }

    void pause() {
        webView.onPause();
    }

    void onResize() {
        updateSize();
    }

    void updateSize() {
        // Replaces the layout params with the config's current width and height, centred, so the
        // card follows AdConfig changes made before onResize().
        setLayoutParams(new LayoutParams(config.getWidth(), config.getHeight(), Gravity.CENTER));
    }

    void destroy() {
        // The listener is cleared first so the web view's teardown cannot call back into it.
        listener = null;
        removeAllViews();
        webView.destroy();
    }
}
