/*
 * Static helpers for VideoAdView: fitting content into a box, rewriting custom URL schemes,
 * opening URLs with an ACTION_VIEW intent, hiding system bars and measuring how much of a view is
 * on screen.
 */
package ad.player.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

public class ViewUtils {

	private static final String SUGAR_SCHEME = "sugar://";
	private static final String SUGARS_SCHEME = "sugars://";
	private static final String SUGAR_STORE_SCHEME = "sugarstore://";
	private static final String HTTP_SCHEME = "http://";
	private static final String HTTPS_SCHEME = "https://";
	private static final String MARKET_SCHEME = "market://";

	/**
	 * Keeps one side of the box and scales the other by the content's aspect ratio. For portrait
	 * content the height is kept: in a 1080x1920 box, 720x1280 content gives ratio 1.5 and width
	 * 1080. Otherwise the width is kept: 1280x720 content gives 0.84375 and height 607 after
	 * truncation.
	 */
	protected static Point fitSize(int width, int height, int contentWidth, int contentHeight) {
		Point point = new Point();

		int rcParentHeight = height;
		int rcParentWidth = width;
		if (contentWidth < contentHeight) {
			float ratio = (float) height / contentHeight;
			rcParentWidth = (int) (contentWidth * ratio);
		} else {
			float ratio = (float) width / contentWidth;
			rcParentHeight = (int) (contentHeight * ratio);
		}

		point.set(rcParentWidth, rcParentHeight);
		return point;
	}

	protected static String convertScheme(String url, boolean toHttp) {
		String target;
		String scheme;

		if (url.startsWith(SUGAR_SCHEME)) {
			target = SUGAR_SCHEME;
			scheme = HTTP_SCHEME;

		} else if (url.startsWith(SUGARS_SCHEME)) {
			target = SUGARS_SCHEME;
			scheme = HTTPS_SCHEME;

		} else if (url.startsWith(SUGAR_STORE_SCHEME)) {
			target = SUGAR_STORE_SCHEME;
			scheme = MARKET_SCHEME;

		} else {
			return null;
		}

		return scheme + url.substring(target.length());
	}

	/**
	 * Exceptions from parsing or startActivity reach the caller; VideoAdView's openLink catches
	 * them and reports a failure.
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	public static void hideSystemUi(View target) {
		// Hides the navigation and status bars; with IMMERSIVE_STICKY a swipe shows them only for
		// a moment.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		target.setSystemUiVisibility(uiOptions);
	}

    /**
     * percent is the least share of the area, in percent, that must show. For a 200x100 view
     * showing 200x40: 8000*100 < 20000*50, so the result is false. The view must also be attached
     * to a window.
     */
    public static boolean isVisibleRatio(View target, int percent) {
        Rect vr = new Rect();
        boolean result = false;

        if (null != target
                && View.VISIBLE == target.getVisibility()
                && (null == target.getRootView()
                || null != target.getRootView().getParent())) {
            if (target.getGlobalVisibleRect(vr)) {
                // Both areas are in pixels; an unlaid-out view has a total area of 0 and yields
                // false.
                long visibleArea = vr.width() * vr.height();
                long totalArea = target.getWidth() * target.getHeight();
                if (totalArea > 0) {
                    result = (visibleArea * 100 >= totalArea * percent);
                }
            }
        }

        return result;
    }

    /**
     * Matches prefixes case-sensitively and throws on null, so callers check the URL first.
     */
    protected static boolean isSupportedUrl(String url) {
        return url.startsWith(HTTP_SCHEME)
                || url.startsWith(HTTPS_SCHEME)
                || url.startsWith(SUGAR_SCHEME)
                || url.startsWith(SUGARS_SCHEME)
                || url.startsWith(SUGAR_STORE_SCHEME);
    }

}
