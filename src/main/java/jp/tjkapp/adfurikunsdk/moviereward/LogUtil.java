/*
 * Gates logging on two per-app flags: each public method asks a private check for the flag,
 * reached through AdfurikunSdk's current context, and passes the message to android.util.Log at
 * info, warn or debug level, or drops it.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.util.Log;

/**
 * Debug lines print when the app's meta-data sets adfurikun_test, detail lines when it sets
 * adfurikun_detail_log. Before AdfurikunSdk knows a context nothing prints, and the flags are not
 * read, since AdrurikunBuildConfig would cache false for good.
 */
class LogUtil {

    static void debug_i(String tag, String message) {
        if (isDebug()) {
            Log.i(tag, message);
        }
    }

    static void debug_w(String tag, String message) {
        if (isDebug()) {
            Log.w(tag, message);
        }
    }

    static void detail_i(String tag, String message) {
        if (isDetail()) {
            Log.i(tag, message);
        }
    }

    static void detail(String tag, String message) {
        if (isDetail()) {
            Log.d(tag, message);
        }
    }

    /**
     * Both checks run on every call, and the caller builds the message string even when nothing
     * prints, so costly messages still cost something here.
     */
    private static boolean isDebug() {
        Context context = AdfurikunSdk.getInstance().getContext();
        return context != null && AdrurikunBuildConfig.isDebugMode(context);
    }

    private static boolean isDetail() {
        Context context = AdfurikunSdk.getInstance().getContext();
        return context != null && AdrurikunBuildConfig.isDetailLog(context);
    }
}
