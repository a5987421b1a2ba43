/*
 * Hosts an ad card's web content in a WebView and reports page loads, load errors and user clicks
 * back to a CardWebListener. The constructor configures the view, then load() picks the content
 * string from the AdConfig according to the card type and loads it as a URL or as inline HTML. A
 * touch on the view sets the clicked flag, and the inner CardWebViewClient uses it so that only
 * navigations after a touch are reported as clicks. Navigations whose converted URL is non-empty
 * are handed to ViewUtils.openUrl instead of loading in the view. destroy() detaches the clients
 * and clears the fields.
 */
package ad.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import ad.player.util.DisplayUtils;

class CardWebView extends WebView {

    private Context context;

    /**
     * Optional receiver of load, error and click events; stays null until setListener is called,
     * so every callback except the one in onTouchEvent checks it first.
     */
    private CardWebView.CardWebListener listener;

    /**
     * Decides in load() whether the chosen string is passed to loadUrl (URL) or loaded as inline
     * markup (HTML); the three-argument constructor keeps URL.
     */
    private AdConfig.ContentType contentType = AdConfig.ContentType.URL;

    private CardType cardType;

    /**
     * Set on a touch-down and reset at the start of each load(), so redirects a page makes on its
     * own before any touch are not reported as clicks.
     */
    private boolean clicked = false;

    private AdConfig cardModel;

    /**
     * Delegates with ContentType.URL, so the content string is always treated as an address.
     */
    public CardWebView(Context context, AdConfig cardModel, CardType cardType) {
        this(context, cardModel, cardType, AdConfig.ContentType.URL);
    }

    public CardWebView(Context context, AdConfig cardModel, CardType cardType, AdConfig.ContentType contentType) {
        super(context);

        this.context = context;
        this.cardModel = cardModel;
        this.cardType = cardType;

        this.contentType = contentType;

        // Runs after the fields are set, so the WebViewClient installed there can use them once
        // loading starts.
        configureSettings();
    }

    /**
     * Single place for error reporting; a missing listener makes errors silent rather than
     * throwing.
     */
    private void notifyError(String url) {
        if (listener != null) {
            listener.onError(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        // Installs the inner client that routes navigation, error and page-finished events back
        // through this view's listener.
        super.setWebViewClient(new CardWebViewClient());

        super.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport setting, this makes the page honor its viewport and
        // start zoomed out to fit the view's width.
        super.getSettings().setLoadWithOverviewMode(true);
        super.getSettings().setUseWideViewPort(true);
    }

    /**
     * The string picked below is a web address for end and clickable cards, raw markup for
     * playable cards, and the image data's name for any other type, including PRIVACY_CARD.
     */
    public void load() {
        String url;
        if (CardType.END_CARD == cardType) {
            url = cardModel.getUrl();
        } else if (CardType.CLICKABLE_CARD == cardType) {
            url = cardModel.getClickableData().getUrl();
        } else if (CardType.PLAYABLE == cardType) {
            url = cardModel.getHtmlData().getHtml();
        } else {
            url = cardModel.getImageData().getName();
        }

        // Offline, nothing is loaded and the listener gets onError with the chosen string instead
        // of a page-finished event.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            notifyError(url);
        } else {
            clicked = false;

            // For example, a PLAYABLE card built with ContentType.HTML has its markup passed to
            // loadData with a text/html type and UTF-8 encoding, never to loadUrl.
            if (contentType == AdConfig.ContentType.HTML) {
                if (DisplayUtils.isNotEmpty(null)) {
                    super.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
                } else {
                    super.loadData(url, "text/html", "UTF-8");
                }
            } else {
                super.loadUrl(url);
            }
        }
    }

    public void setListener(CardWebView.CardWebListener listener) {
        this.listener = listener;
    }

    /**
     * Stops loading and detaches both clients before the WebView is destroyed, so no callback can
     * reach the listener while it is being torn down; the fields are cleared afterwards.
     */
    @Override
    public void destroy() {
        super.stopLoading();

        super.setWebChromeClient(null);
        super.setWebViewClient(null);
        super.removeAllViews();
        super.destroyDrawingCache();
        super.destroy();

        cardModel = null;
        listener = null;
        cardType = null;
        context = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && getVisibility() == View.VISIBLE) {
            clicked = true;

            listener.onClick(null);
        }

        return super.onTouchEvent(motionEvent);
    }

    /**
     * Bridges WebView callbacks to the outer view's listener and to its clicked flag.
     */
    class CardWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (listener != null && clicked) {
                listener.onClick(url);
            }

            String correctUrl = ViewUtils.convertScheme(url, false);

            if (DisplayUtils.isNotEmpty(correctUrl)) {
                try {
                    ViewUtils.openUrl(context, correctUrl);
                    // Halts any load already started in the view, so the page stays where it was
                    // after the URL is opened elsewhere.
                    view.stopLoading();
                } catch (Exception ignorable) {
                    // A failure to open the URL is reported with the original URL, not the
                    // converted one.
                    notifyError(url);
                }

                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            notifyError(failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageLoaded(url);
            }
        }
    }

    protected interface CardWebListener {

        void onPageLoaded(String url);

        void onError(String url);

        void onClick(String url);
    }

    public enum CardType {

        END_CARD,

        CLICKABLE_CARD,

        PRIVACY_CARD,

        PLAYABLE
    }
}
