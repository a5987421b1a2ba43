/*
 * Static helpers that write each ad event to the Android log under one tag, each with a fixed
 * message layout, and keep no state. Lifecycle and ad events go out at info level, failures at
 * warn or error, and tracking calls at debug, so filtering by level separates them.
 */
package ad.feed.log;

import android.util.Log;

import ad.feed.data.AdFormat;

/**
 * The ad part's log, one line per event.
 */
public class AdLogger {

    /**
     * Package-private so DebugLog writes under the same tag; changing it changes the log filter
     * for both classes.
     */
    static final String TAG = "AdSdk";

    public static void logAdvertisingId(String advertisingId) {
        Log.i(TAG, "advertising id : " + advertisingId);
    }

    public static void logAdvertisingIdMissing() {
        Log.i(TAG, "advertising id : none");
    }

    public static void logEnterForeground() {
        Log.i(TAG, "app entered foreground");
    }

    public static void logEnterBackground() {
        Log.i(TAG, "app entered background");
    }

    public static void logPlacementError(String placementId, String message) {
        // The message follows a line break, so it shows as its own line in the log output.
        Log.e(TAG, "placement load failed  placement : " + placementId + "\n" + message);
    }

    public static void logNetworkError(AdFormat format, String placementId) {
        Log.w(TAG, "network unavailable  " + format + " placement : " + placementId);
    }

    public static void logNotReady(AdFormat format, String placementId) {
        Log.w(TAG, "ad not ready  " + format + " placement : " + placementId);
    }

    public static void logInvalidAdType(AdFormat format, String placementId) {
        Log.w(TAG, "invalid ad type  " + format + " placement : " + placementId);
    }

    /**
     * The zone id comes before the shared ad and campaign suffix.
     */
    public static void logRequest(String zoneId, String adId, String campaignId) {
        Log.i(TAG, "ad request  zone : " + zoneId + ad(adId, campaignId));
    }

    public static void logStart(String adId, String campaignId) {
        Log.i(TAG, "ad start" + ad(adId, campaignId));
    }

    public static void logPause(String adId, String campaignId) {
        Log.i(TAG, "ad pause" + ad(adId, campaignId));
    }

    public static void logResume(String adId, String campaignId) {
        Log.i(TAG, "ad resume" + ad(adId, campaignId));
    }

    public static void logSkip(String adId, String campaignId) {
        Log.i(TAG, "ad skip" + ad(adId, campaignId));
    }

    public static void logFinish(String adId, String campaignId) {
        Log.i(TAG, "ad finish" + ad(adId, campaignId));
    }

    public static void logReplay(String adId, String campaignId) {
        Log.i(TAG, "ad replay" + ad(adId, campaignId));
    }

    public static void logClick(String adId, String campaignId) {
        Log.i(TAG, "ad click" + ad(adId, campaignId));
    }

    /**
     * With AdError values, category card and code 105 print as ad error  card 105, followed by the
     * ad suffix.
     */
    public static void logError(String adId, String campaignId, String category, int code) {
        Log.e(TAG, "ad error  " + category + " " + code + ad(adId, campaignId));
    }

    public static void logTrackingStart(String url) {
        Log.d(TAG, "tracking start  url : " + url);
    }

    /**
     * retryIndex is printed as passed; the caller sets its numbering.
     */
    public static void logTrackingRetry(String url, int retryIndex) {
        Log.d(TAG, "tracking retry " + retryIndex + "  url : " + url);
    }

    public static void logTrackingFinish(String url, boolean success) {
        Log.d(TAG, "tracking " + (success ? "done" : "failed") + "  url : " + url);
    }

    /**
     * Shared suffix: ad id a1 and campaign c2 give "  ad : a1  campaign : c2", and a null value
     * prints as the text null through string concatenation.
     */
    private static String ad(String adId, String campaignId) {
        return "  ad : " + adId + "  campaign : " + campaignId;
    }
}
