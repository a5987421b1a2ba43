/*
 * Thin Handler wrappers: one starts a background thread and returns a handler on it, and the other
 * two do nothing for a null handler.
 */
package ad.player.util;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerUtils {

    /**
     * Starts a HandlerThread of that name and returns a Handler on its looper.
     */
    public static Handler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static void postDelayed(Handler handler, Runnable task, long delayMillis) {
        if (null != handler) {
            handler.postDelayed(task, delayMillis);
        }
    }

    public static void removeCallbacks(Handler handler, Runnable task) {
        if (null != handler) {
            handler.removeCallbacks(task);
        }
    }
}
