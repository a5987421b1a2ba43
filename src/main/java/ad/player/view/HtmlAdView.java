/*
 * WebView that loads the config's HTML once in the constructor and sizes itself to the config,
 * centred; start() and resume() both just call onResume(), so they behave the same.
 */
package ad.player.view;

import android.content.Context;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * An HTML ad: config.getHtml() in a WebView. No config makes one in this build.
 */
class HtmlAdView extends WebView {

    private final AdConfig config;

    HtmlAdView(Context context, AdConfig config) {
        super(context);
        this.config = config;
        updateSize();
        loadData(config.getHtml(), "text/html", "UTF-8");
    }

    void start() {
        onResume();
    }

    void resume() {
        onResume();
    }

    void pause() {
        onPause();
    }

    void onResize() {
        updateSize();
    }

    void updateSize() {
        setLayoutParams(new FrameLayout.LayoutParams(config.getWidth(), config.getHeight(), Gravity.CENTER));
    }
}
