/*
 * Posts a task to the activity's UI thread; it runs at once when the caller is already on that
 * thread.
 */
package ad.player.util;

import android.app.Activity;

public class ThreadUtils {

    public static void runOnUiThread(Activity activity, Runnable task) {
        activity.runOnUiThread(task);
    }
}
