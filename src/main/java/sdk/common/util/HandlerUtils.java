/*
 * Static wrappers for posting, delaying and removing a task on an Android Handler, for callers
 * whose handler may not exist yet.
 */
package sdk.common.util;

import android.os.Handler;

/** Handler calls that do nothing when the handler or the task is null. */
public final class HandlerUtils {

    private HandlerUtils() {
    }

    public static void post(Handler handler, Runnable task) {
        if (handler != null && task != null) {
            // Handler.post's boolean result is dropped, so callers can't tell whether the post was
            // accepted.
            handler.post(task);
        }
    }

    public static void postDelayed(Handler handler, Runnable task, long delayMs) {
        if (handler != null && task != null) {
            handler.postDelayed(task, delayMs);
        }
    }

    public static void remove(Handler handler, Runnable task) {
        if (handler != null && task != null) {
            // removeCallbacks removes every pending post of this same Runnable instance, so
            // callers must pass the object they posted.
            handler.removeCallbacks(task);
        }
    }
}
