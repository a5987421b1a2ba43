/*
 * Stateless helpers for the player, apart from one static bitmap cache shared by all callers.
 * decodeBitmap and release are synchronized on the class so the cache can be used from any thread,
 * and cached bitmaps stay held until release() runs.
 */
package ad.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import java.util.HashMap;
import java.util.Map;
import ad.player.view.AdConfig;

/**
 * Display, network and bitmap helpers of the player.
 */
public class DisplayUtils {

    /**
     * Bitmaps by their base64 text, so each icon is decoded once until release().
     */
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static float dpToPx(Context context, int dp) {
        // Scales by display density, e.g. 8 dp at density 2.0 gives 16.0; callers cast to int,
        // which drops any fraction.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static synchronized Bitmap decodeBitmap(String base64) {
        // The key is the full base64 text, so the same image sent with different line breaks is
        // decoded and cached twice.
        Bitmap bitmap = bitmaps.get(base64);
        if (null == bitmap) {
            try {
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (RuntimeException e) {
                // Bad base64, or image data that a decoder rejects by throwing.
                bitmap = null;
            }
            if (null == bitmap) {
                // Text that holds no image gets a plain square in a colour of its own.
                bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
                // Setting the top byte to 0xFF makes the colour fully opaque whatever the hash,
                // and equal text always gives the same colour.
                bitmap.eraseColor(0xFF000000 | base64.hashCode());
            }
            // Fallback squares are cached too, so text holding no image is decoded only once.
            bitmaps.put(base64, bitmap);
        }
        return bitmap;
    }

    public static synchronized void release() {
        // Drops the map's references only; bitmaps already handed out stay usable.
        bitmaps.clear();
    }

    public static boolean isNotEmpty(String text) {
        return null != text && !text.isEmpty();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = null == manager ? null : manager.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }

    /**
     * The end card is a web page, so it needs the network.
     */
    public static boolean canShowEndCard(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * This build renders video ads only.
     */
    public static boolean isFormatSupported(AdConfig.RenderType type) {
        // Every other render type, null included, returns false.
        return AdConfig.RenderType.VIDEO == type;
    }
}
