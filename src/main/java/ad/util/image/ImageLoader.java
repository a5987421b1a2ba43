/*
 * Fetches an image URL over HTTP on a new thread, decodes it into a Bitmap, and posts a
 * LoadedImage carrying the URL and bitmap to the main looper for the callback.
 */
package ad.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ad.feed.log.DebugLog;
import ad.util.core.HandlerUtils;
import ad.util.net.Http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image off the main thread and hands it to the callback on the main thread. A failed
 * load is only logged.
 */
public class ImageLoader {

    public interface Callback {
        void onImageLoaded(LoadedImage image);
    }

    public static void load(final String url, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // A non-2xx status or a malformed URL throws from Http.get, and the stream is
                // closed either way.
                try (InputStream in = Http.get(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    DebugLog.debug("image load failed  url : " + url + " " + e);
                }
                // Data that BitmapFactory cannot decode gives null, so the callback is skipped
                // without a log line; the callback only ever receives a non-null bitmap.
                if (bitmap == null) return;
                final LoadedImage image = new LoadedImage(url, bitmap);
                HandlerUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(image);
                    }
                }, 0);
            }
        }, "ImageLoader").start();
    }
}
