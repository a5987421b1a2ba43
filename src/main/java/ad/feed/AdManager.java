/*
 * Holds the process-wide ad state: the current activity and application context, app id, server
 * URL, app parameters, reward listener and observers. Apps set the server URL and register
 * listeners, then call initialize. Its first call does the one-time setup, and every call creates
 * a PlacementController for each new placement id and starts that controller's load. Other classes
 * of the ad part read the state back through the getters, and the on methods pass load and
 * foreground events out to every registered AdObserver.
 */
package ad.feed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ad.feed.listener.AdObserver;
import ad.feed.listener.AdRewardListener;
import ad.util.net.EventTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad part's start: initialize sets up tracking, foreground tracking and the advertising id
 * once, and loads each placement it has not seen before from the server set by setServerUrl.
 */
public class AdManager {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final AdManager instance = new AdManager();

    private Activity activity;
    private Context context;
    private String appId;
    private String serverUrl;
    private boolean initialized;
    private AdRewardListener rewardListener;
    private final Map<String, Object> params = new HashMap<>();
    /**
     * Copy-on-write list: each on method iterates over a snapshot, so an observer may register or
     * unregister during a callback without disturbing the loop.
     */
    private final List<AdObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Package-visible map from placement id to its controller, filled only by initialize.
     */
    final Map<String, PlacementController> controllers = new HashMap<>();

    public static AdManager getInstance() {
        return instance;
    }

    private AdManager() {
    }

    public void initialize(Activity activity, String appId, String... placementIds) {
        // Activity, context and app id are replaced on every call, even when the one-time setup
        // below is skipped.
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.appId = appId;
        // Guards the setup, so a second initialize does not register the tracking listener or the
        // foreground tracker again.
        if (!initialized) {
            initialized = true;
            EventTracker.setListener(new TrackingEventListener(this));
            ForegroundTracker.getInstance().register();
            FeedManager.initialize();
        }
        for (String placementId : placementIds) {
            // Dedupes ids across calls and within one call. With ids x and x, the first x is put
            // before the second is checked, so x loads once.
            if (!controllers.containsKey(placementId)) {
                PlacementController controller = new PlacementController(placementId);
                controllers.put(placementId, controller);
                controller.load();
            }
        }
    }

    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return activity;
    }

    /** The live map the app fills: app_name, app_category, engine, ver_engine, adfully_ver, adstir_ver. */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setServerUrl(String baseUrl) {
        this.serverUrl = baseUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public static boolean isOnline() {
        // Reads the context set by initialize, so it relies on initialize having run first. No
        // active network, or one that is not connected, gives false.
        ConnectivityManager manager = (ConnectivityManager) instance.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void registerObserver(AdObserver observer) {
        observers.add(observer);
    }

    public void unregisterObserver(AdObserver observer) {
        observers.remove(observer);
    }

    public void setRewardListener(AdRewardListener listener) {
        this.rewardListener = listener;
    }

    public boolean hasRewardListener() {
        return rewardListener != null;
    }

    public AdRewardListener getRewardListener() {
        return rewardListener;
    }

    public void onAppForeground() {
        for (AdObserver observer : observers) {
            observer.onAppForeground();
        }
    }

    public void onAppBackground() {
        for (AdObserver observer : observers) {
            observer.onAppBackground();
        }
    }

    public void onLoadReady() {
        for (AdObserver observer : observers) {
            observer.onLoadReady();
        }
    }

    public void onLoadFailed() {
        for (AdObserver observer : observers) {
            observer.onLoadFailed();
        }
    }
}
