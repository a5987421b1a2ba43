/*
 * Delays work onto the main looper through one Handler that is shared by every caller and created
 * when the class loads.
 */
package ad.util.core;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs the task on the main looper after delayMs. */
    public static void postDelayed(Runnable task, long delayMs) {
        MAIN.postDelayed(task, delayMs);
    }
}
