/*
 * Fetches the advertising id and limit-ad-tracking flag on a background thread, stores both in
 * static fields shared by every caller, and posts the callback to the main looper. getDeviceId and
 * isAvailable only read those fields, so they report null and false until a request has finished.
 */
package ad.util.device;

import android.content.Context;

import ad.info.AdvertisingInfo;
import ad.util.core.HandlerUtils;

/**
 * Device values. The advertising id comes from Google's AdvertisingIdClient when that class is on
 * the class path (looked up by reflection); without it there is no id.
 */
public class DeviceInfo {

    private static volatile String advertisingId;
    private static volatile boolean limitAdTracking;

    /**
     * Reads the id off the main thread and calls back on the main thread.
     */
    public static void requestAdvertisingInfo(final Context context, final AdvertisingInfo.Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure here, including a missing class or a null result, lands in the
                    // catch and resets both values to null and false.
                    Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                            .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    advertisingId = (String) info.getClass().getMethod("getId").invoke(info);
                    limitAdTracking = (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
                } catch (Exception e) {
                    advertisingId = null;
                    limitAdTracking = false;
                }
                // A zero delay still hands off to the main thread, so the callback runs there
                // after both fields are written.
                HandlerUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.finishAdvertisingInfo(advertisingId, limitAdTracking);
                    }
                }, 0);
            }
        }, "AdvertisingInfo").start();
    }

    /**
     * The context is not used; the value is the last advertising id read.
     */
    public static String getDeviceId(Context context) {
        return advertisingId;
    }

    /** True when the id is known and ad tracking is not limited. */
    public static boolean isAvailable(Context context) {
        return advertisingId != null && !limitAdTracking;
    }

    public static String getRuntimeName() {
        return System.getProperty("java.vm.name");
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
