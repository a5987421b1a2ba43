/*
 * Reads the "adfurikun_test" and "adfurikun_detail_log" flags from the bundle Util.getBundle
 * returns and caches each one on first use. Later calls return the cached value whatever context
 * they pass, and a null bundle caches false.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.os.Bundle;

class AdrurikunBuildConfig {
    public static int SERVER_TYPE = 4;

    private static Boolean debugModeCache;
    private static Boolean detailLogCache;

    public static boolean isDebugMode(Context context) {
        if (debugModeCache != null) {
            return debugModeCache;
        } else {
            Bundle b = Util.getBundle(context);
            debugModeCache = b == null ? false : b.getBoolean("adfurikun_test", false);
            return debugModeCache;
        }
    }

    public static boolean isDetailLog(Context context) {
        if (detailLogCache != null) {
            return detailLogCache;
        } else {
            Bundle b = Util.getBundle(context);
            detailLogCache = b == null ? false : b.getBoolean("adfurikun_detail_log", false);
            return detailLogCache;
        }
    }
}
