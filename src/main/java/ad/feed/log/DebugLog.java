/*
 * Debug-level logging under AdLogger's tag, for messages outside AdLogger's fixed events.
 */
package ad.feed.log;

import android.util.Log;

public class DebugLog {

    public static void debug(String message) {
        Log.d(AdLogger.TAG, message);
    }
}
