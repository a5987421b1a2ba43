/*
 * Pairs a decoded bitmap with the URL it came from; only this package can create one or read the
 * bitmap.
 */
package ad.util.image;

import android.graphics.Bitmap;

public class LoadedImage {

    private final String url;
    final Bitmap bitmap;

    LoadedImage(String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }
}
