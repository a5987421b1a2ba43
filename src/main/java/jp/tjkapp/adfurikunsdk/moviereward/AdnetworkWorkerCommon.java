/*
 * Holds the state and helpers that each ad network worker shares. Subclasses supply
 * initialization, readiness and their network key, and override the empty lifecycle and
 * play/preload hooks. setup must run first, because it copies the handler, app id, device id and
 * mediator from a MovieMediatorCommon and the network settings from an AdInfoDetail. setParams
 * later reads its limits through that mediator. Custom params are filtered and truncated into the
 * params map, which the record methods copy and send off the caller's thread.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;
import android.os.Handler;

import sdk.common.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

abstract class AdnetworkWorkerCommon {

    abstract void initWorker();
    abstract boolean isEnable();
    abstract boolean isPrepared();
    abstract String getAdnetworkKey();

    /**
     * Only setAvailable and isAvailable change and read this flag; nothing in this class sets it
     * to true.
     */
    private boolean available = false;

    protected Handler handler;
    protected String appId;
    protected int viewCount;
    protected Bundle bundle;
    protected String requestId;
    protected String userAdId;
    protected String adnetworkKey;
    protected boolean testMode;
    protected int weight;
    protected String packageName;
    protected String requestedPackageName;
    protected boolean loaded = false;

    protected MovieMediatorCommon mediator;

    /**
     * Holds the filtered result of the last setParams and is cleared by setup and destroy.
     * getParams returns this same map, so callers see any later changes to it.
     */
    protected Map<String, String> params = new HashMap<>();

    private boolean isValidParam(String param) {
        return Util.matchesRegex(param, "[a-zA-Z0-9_-]*");
    }

    protected void setViewSize(int width, int height) {
        this.mediator.setViewSize(width, height);
    }

    /**
     * Replaces the map rather than merging into it: the map is cleared first, so a null argument
     * leaves it empty. An invalid key, or a non-empty invalid value, drops only that entry and
     * logs one line after the loop; valid entries are still kept.
     */
    protected void setParams(Map<String, String> params) {
        this.params.clear();
        if (params == null) {
            return;
        }

        // These are the fallback limits used when no active AdInfo can be reached through the
        // mediator, for example before setup has set mediator.
        int maxKey = 50;
        int maxVal = 100;
        int maxKeyNum = 50;
        if (mediator != null && mediator.getInfo != null && mediator.getInfo.getActiveAdInfo() != null) {
            AdInfo info = mediator.getInfo.getActiveAdInfo();
            maxKey = info.getCustomMaxKeyLength();
            maxVal = info.getCustomMaxValueLength();
            maxKeyNum = info.getCustomMaxKeyNum();
        }

        boolean validParams = true;
        for (Map.Entry<String, String> e: params.entrySet()) {
            // The cap counts only stored entries, so skipped or invalid ones don't use it up. With
            // maxKeyNum 50, the 51st valid entry ends the loop, and the map's iteration order
            // decides which entries get in.
            if (this.params.size() >= maxKeyNum) {
                break;
            }
            String key = e.getKey();
            String val = e.getValue();
            if ((key == null) || (key.length() <= 0)) {
                continue;
            }

            // A null or empty value is not checked and is stored as an empty string.
            if (!this.isValidParam(key)
                    || ((val != null)
                        && (val.length() > 0)
                        && !this.isValidParam(val))) {
                validParams = false;
            } else {
                // Truncation happens after validation, so two long keys that share their first
                // maxKey characters collapse into one entry and the later put wins. For example,
                // with maxKey 50 a 60-character key keeps its first 50.
                if (key.length() > maxKey) {
                    key = key.substring(0, maxKey);
                }
                if (val != null && val.length() > maxVal) {
                    val = val.substring(0, maxVal);
                }
                this.params.put(key, (val == null) ? "" : val);
            }
        }
        if (!validParams) {
            LogUtil.debug_i("adfurikun", "invalid params [a-zA-Z0-9_-]");
        }
    }

    /**
     * Must run before any method that uses mediator, handler or appId. The worker shares the
     * mediator's handler, so anything a worker posts runs on the mediator's thread.
     */
    protected void setup(AdInfoDetail adInfoDetail, MovieMediatorCommon mediator) {
        handler = mediator.handler;
        appId = mediator.appId;
        bundle = adInfoDetail.convertParamToBundle();
        requestId = mediator.deviceId;
        userAdId = adInfoDetail.userAdId;
        adnetworkKey = adInfoDetail.adnetworkKey;

        // weight keeps its prior value (0 on a new worker) when the current country has no entry
        // or a null one.
        String nowCountryCode = Util.getCurrentCountryCode();
        if (adInfoDetail.weight.containsKey(nowCountryCode)) {
            Integer w = adInfoDetail.weight.get(nowCountryCode);
            if (w != null) {
                weight = w;
            }
        }
        this.mediator = mediator;
        // Lower-cased, so isPackageNameValid compares against the lower-case name.
        packageName = AdfurikunSdk.getInstance().appInfo.packageName.toLowerCase();
        // Only the exact string "1" turns test mode on.
        testMode = "1".equals(adInfoDetail.testMode);
        params.clear();
    }

    protected void setAvailable(boolean available) {
        this.available = available;
    }

    protected boolean isAvailable() {
        return available;
    }

    public void update(Bundle bundle) {

    }

    /**
     * Checks for the network's SDK by loading className. If either name is empty, the result is
     * false without any lookup.
     */
    protected boolean isSdkAvailable(String sdkName, String className) {
        if (DisplayUtils.isEmpty(sdkName) || DisplayUtils.isEmpty(className)) {
            return false;
        }
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignore) {
        }

        LogUtil.detail_i("adfurikun", sdkName + " : sdk not found.");
        return false;
    }

    protected void destroy() {
        this.params.clear();
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onPause() {
    }

    protected void play() {
    }

    protected void preload() {
    }

    protected void onClose() {
    }

    /**
     * A null requestedPackageName never equals packageName, so it takes the warning path and
     * returns false.
     */
    protected boolean isPackageNameValid() {
        if (!packageName.equals(requestedPackageName)) {
            LogUtil.debug_w("adfurikun", "*******************************************************");
            LogUtil.debug_w("adfurikun", "It is different from the package name that is declared.");
            LogUtil.debug_w("adfurikun", "Please AppID is sure not wrong.");
            LogUtil.debug_w("adfurikun", "アプリのパッケージ名が申告されているものと違うようです。");
            LogUtil.debug_w("adfurikun", "広告枠IDが間違っていないか確認してください。");
            LogUtil.debug_w("adfurikun", "アプリのパッケージ名: " + packageName);
            LogUtil.debug_w("adfurikun", "申請中のパッケージ名: " + requestedPackageName);
            LogUtil.debug_w("adfurikun", "*******************************************************");
            return false;
        }
        return true;
    }

    protected AdfurikunViewHolder getViewHolder() {
        return mediator.viewHolder;
    }

    protected Map<String, String> getParams() {
        return this.params;
    }

    /**
     * Each record call starts a new thread so the request stays off the caller's thread. The params
     * are copied on the caller's thread, so a later setParams doesn't change what is sent.
     */
    protected void recordImpression() {
        final Map<String, String> recordParams = new HashMap<>(getParams());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiAccessUtil.recImpression(
                        appId,
                        userAdId,
                        requestId,
                        "",
                        recordParams);
            }
        }).start();
    }

    protected void resume() {
    }

    protected void recordFinished() {
        final Map<String, String> recordParams = new HashMap<>(getParams());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiAccessUtil.recFinished(
                        appId,
                        userAdId,
                        requestId,
                        recordParams);
            }
        }).start();
    }

    protected void recordClick() {
        final Map<String, String> recordParams = new HashMap<>(getParams());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiAccessUtil.recClick(
                        appId,
                        userAdId,
                        requestId,
                        recordParams);
            }
        }).start();
    }

    public void testLoad() {
        this.preload();
    }

    public void testPlay() {
        this.play();
    }
}
