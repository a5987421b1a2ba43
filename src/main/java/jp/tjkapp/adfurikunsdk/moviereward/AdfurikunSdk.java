/*
 * A process-wide singleton whose init must run before the mediation code reads the activity, the
 * application context or appInfo, all of which are null until then.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Holds the app's activity and context for the mediation part, and the mediation server's URL. */
public class AdfurikunSdk {

    private static final AdfurikunSdk INSTANCE = new AdfurikunSdk();

    public ApplicationInfo appInfo;

    private Activity activity;
    private Context context;
    private String serverUrl;

    public static AdfurikunSdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.appInfo = context.getApplicationInfo();
    }

    /** Base URL of the mediation server, e.g. "http://host:port". */
    public void setServerUrl(String baseUrl) {
        this.serverUrl = baseUrl;
    }

    String getServerUrl() {
        return serverUrl;
    }

    Activity getActivity() {
        return activity;
    }

    Context getContext() {
        return context;
    }
}
