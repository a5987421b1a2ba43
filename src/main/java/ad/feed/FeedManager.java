/*
 * Holds process-wide SDK settings and device details for the feed SDK. A lazily created singleton
 * keeps a list of blocked device identifiers. Static methods expose platform and version data,
 * values read from AdManager's parameter map, device information from DeviceInfo, and the device's
 * IPv4 address. initialize starts the one-time advertising info request, and the other getters
 * read current state on each call.
 */
package ad.feed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

import ad.util.core.DisplayUtils;
import ad.util.device.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class FeedManager {
    static boolean enabled = true;
    private static String platform = "Android";
    private static String version = "1.9.3";
    static Boolean initialized = false;
    static boolean advertisingInfoPending = true;
    static boolean fetchingAdvertisingInfo;
    private List<String> names;
    private static com.glossomads.sdk.SdkInfo sdkInfo = new com.glossomads.sdk.SdkInfo();

    public static FeedManager getInstance() {
        // The nested holder class loads on first use, so the JVM's class initialization creates
        // the instance once, lazily and thread-safely.
        return FeedManager.InstanceHolder.instance;
    }

    private FeedManager() {

    }

    public static void setOrientation(Activity activity, int orientation) {
        if (activity == null)
            return;

        int screenOrientation;
        // A value of 2 requests sensor-based portrait, 1 requests sensor-based landscape, and any
        // other value lets every orientation follow the sensor.
        if (orientation == 2) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else if (orientation == 1) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
        }
        activity.setRequestedOrientation(screenOrientation);
    }

    public static void addName(String name) {

        FeedManager inst = getInstance();
        // Creates the list when it is missing or empty, and the contains check below keeps
        // duplicates out.
        if (DisplayUtils.isEmptyList(inst.names)) {
            inst.names = new ArrayList<String>();
        }

        if (!inst.names.contains(name)) {
            inst.names.add(name);
        }

    }

    public static boolean isInMultiWindow(Activity activity) {
        // Multi-window mode exists only from API 24 (Android N), so older devices always report
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return activity.isInMultiWindowMode();
        }
        return false;
    }

    private static class InstanceHolder {
        private static final FeedManager instance = new FeedManager();
    }

    public static void initialize() {
        // The flag lets only the first call start the advertising info request, and
        // fetchingAdvertisingInfo is set before the request is made.
        if (!FeedManager.initialized) {
            FeedManager.initialized = true;
            FeedManager.fetchingAdvertisingInfo = true;
            DeviceInfo.requestAdvertisingInfo(AdManager.getInstance().getContext(), new AdvertisingInfoListener());
        }
    }

    public static int getEnabledFlag() {
        if (isAvailable()) {
            return 1;
        } else {
            return 0;
        }
    }

    public static boolean isAvailable() {
        return DeviceInfo.isAvailable(AdManager.getInstance().getContext());
    }

    public static String getPlatform() {
        return platform;
    }

    public static String getDeviceIdentifier() {
        return DeviceInfo.getDeviceId(AdManager.getInstance().getContext());
    }

    public static String getRuntimeName() {
        return DeviceInfo.getRuntimeName();
    }

    public static String getIpAddress() {
        return findIpv4Address();
    }

    public static String getVersion() {
        return version;
    }

    public static int getVersionCode() {
        String thisVersion = FeedManager.getVersion();
        // A split limit of -1 keeps trailing empty segments, which then fail to parse and count as
        // 0.
        String[] seg = thisVersion.split("\\.", -1);
        int verMajor = 0;
        int verMinor = 0;
        int verBuild = 0;

        // Each part falls back to 0 if it is missing (index out of range) or is not a number.
        try {
            verMajor = Integer.parseInt(seg[0]);
        } catch (Exception e) {
        }

        try {
            verMinor = Integer.parseInt(seg[1]);
        } catch (Exception e) {
        }

        try {
            verBuild = Integer.parseInt(seg[2]);
        } catch (Exception e) {
        }

        // Packs the parts as major*10000 + minor*100 + build, so "1.9.3" gives 10000 + 900 + 3 =
        // 10903.
        return verMajor * 10000 + verMinor * 100 + verBuild;
    }


    public static String getAdfullyVersion() {
        return (String) AdManager.getInstance().getParams().get("adfully_ver");
    }

    public static String getAdstirVersion() {
        return (String) AdManager.getInstance().getParams().get("adstir_ver");
    }

    public static com.glossomads.sdk.SdkInfo getSdkInfo() {
        return FeedManager.sdkInfo;
    }


    public static String getAppCategory() {
        return (String) AdManager.getInstance().getParams().get("app_category");
    }


    public static String getAppName() {
        String value = (String) AdManager.getInstance().getParams().get("app_name");
        // Falls back to the name from DeviceInfo when the app_name parameter is absent or empty.
        if (DisplayUtils.isEmptyText(value)) {
            value = DeviceInfo.getAppName(AdManager.getInstance().getContext());
        }
        return value;
    }

    public static String getEngine() {
        return (String) AdManager.getInstance().getParams().get("engine");
    }

    public static String getEngineVersion() {
        return (String) AdManager.getInstance().getParams().get("ver_engine");
    }

    public static boolean isBlocked() {
        FeedManager instance = FeedManager.getInstance();
        // With no list or no device identifier the device is not blocked; otherwise it is blocked
        // only if its identifier was added through addName.
        if (DisplayUtils.isEmptyList(instance.names) || DisplayUtils
                .isEmptyText(FeedManager.getDeviceIdentifier())) {
            return false;
        }

        return instance.names.contains(FeedManager.getDeviceIdentifier());
    }

    // Returns the first non-loopback IPv4 address found, or null.
    private static String findIpv4Address()
    {
        try
        {
            // Interfaces and their addresses are scanned in enumeration order and the first match
            // wins; a null enumeration ends the scan at once.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); )
            {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            return null;
        }
        catch (SocketException socket)
        {
        }
        // Reached when listing interfaces throws SocketException, which is reported as having no
        // address.
        return null;
    }


}
