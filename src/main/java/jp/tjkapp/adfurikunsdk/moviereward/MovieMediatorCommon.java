/*
 * Runs ad mediation timing on its own HandlerThread. setupMediator builds that thread, the GetInfo
 * client and the worker collections, and must run before anything else. Settings refresh in a
 * loop: serverSettingsTask or sdkSettingsTask fetches an AdInfo, onAdInfoUpdated applies its load
 * mode, and a delayed scheduleRefresh posts the server task again 10 s later. Fetch failures go
 * through getInfoListener to getRetryAdInfo, which either falls back to the cached AdInfo or
 * schedules retryTask. A separate 3 s no-fill loop watches workerQueue, while lifeCycleState,
 * moved by start, resume, pause, stop and destroy, gates both loops.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.HandlerThread;

import sdk.common.identity.IdUtils;
import sdk.common.util.DisplayUtils;
import sdk.common.util.HandlerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

abstract class MovieMediatorCommon {

    protected String appId;
    protected int adType;
    protected int adCount;
    protected String deviceId;
    protected String sessionHash;
    protected Handler handler;
    protected GetInfo getInfo;
    protected ArrayList<AdnetworkWorkerCommon> workers;
    protected LinkedList<AdnetworkWorkerCommon> workerQueue;
    protected Map<String, AdNetworkReadyInfo> readyInfoMap;

    private LifeCycleState lifeCycleState;
    private boolean testModeCache;

    /**
     * In seconds. Each no-fill tick that finds an AD_NOFILL event replaces it with that event's
     * interval.
     */
    private int noFillInterval = 5 * 60;
    /**
     * Counts seconds while workerQueue stays empty, adding 3 per tick.
     */
    private int noFillCounter;
    /**
     * True while the no-fill loop is meant to be posted; resume checks it so it doesn't post a
     * second copy.
     */
    private boolean adFillScheduled = false;
    /**
     * Limits the fill event to one report for each stretch during which workerQueue is non-empty.
     */
    private boolean adFillSent = false;

    protected AdfurikunViewHolder viewHolder;
    protected boolean loading = false;

    /**
     * When true, the next sendAppInitOnce reports app init.
     */
    protected boolean initSent = true;
    protected boolean autoLoad = true;
    protected boolean allowRetry = true;
    protected boolean enabled = false;
    /**
     * Stays -1 until an AdInfo sets it. Mode 2 halts the settings and no-fill loops, and mode 1
     * lets resume start the no-fill loop.
     */
    protected int loadMode = -1;
    protected int failCount = 0; // AdInfo選択失敗後に再更新までの間隔計算に使用するカウント値

    protected int retryThreshold = 3;

    protected Runnable noFillTask = null;
    /**
     * Creates the no-fill task on first use and reuses it after that. The task reposts itself
     * every 3000 ms even when no AD_NOFILL event is present, and its checks only run if there is
     * at least one worker. With a non-empty queue it sends one ad-fill event and resets the
     * counter. With an empty queue each tick adds 3, so an interval of 300 s sends no-fill on the
     * 100th consecutive empty tick and then restarts the count.
     */
    private Runnable getNoFillTask() {
        if (noFillTask == null) {
            noFillTask = new Runnable() {
                @Override
                public void run() {
                    if (getInfo.getActiveAdInfo() != null) {
                        AdInfoEvent adInfoEvent = getInfo.getActiveAdInfo().adInfoEventMap.get(AdInfoEvent.EventType.AD_NOFILL.getKey());
                        if (adInfoEvent != null) {
                            noFillInterval = adInfoEvent.getInterval();
                            if (!workers.isEmpty()) {
                                if (!workerQueue.isEmpty()) {
                                    if (!adFillSent) {
                                        noFillCounter = 0;
                                        adFillSent = true;
                                        AdfurikunEventTracker.INSTANCE.sendAdFill(MovieMediatorCommon.this);
                                    }
                                } else {
                                    noFillCounter = noFillCounter + 3;
                                    if (noFillInterval <= noFillCounter) {
                                        long elapsed = System.currentTimeMillis() / 1000L - noFillCounter;
                                        noFillCounter = 0;
                                        AdfurikunEventTracker.INSTANCE.sendAdNoFill(MovieMediatorCommon.this, elapsed);
                                    }
                                    adFillSent = false;
                                }
                            }
                        }
                    }
                    HandlerUtils.postDelayed(handler, getNoFillTask(), 3000);
                }
            };
        }
        return noFillTask;
    }

    /**
     * Creates the holder on first use and resizes it in place afterwards, so references held
     * elsewhere see the new size.
     */
    protected void setViewSize(int width, int height) {
        if (viewHolder == null) {
            viewHolder = new AdfurikunViewHolder(width, height);
        } else {
            viewHolder.setWidth(width);
            viewHolder.setHeight(height);
        }
    }

    protected void sendExpiredError(String adnetworkName) {
        AdfurikunEventTracker.INSTANCE.sendVideoError(this, adnetworkName, new EventErrorInfo("expired"));
    }

    /**
     * Must run first, because it creates the handler thread, GetInfo and the collections that
     * other methods use without null checks. sessionHash hashes the current time plus appID, so
     * each setup gets a new value.
     */
    protected void setupMediator(String appID, int adType) {
        String base = System.currentTimeMillis() + appID;
        sessionHash = DisplayUtils.generateHash(base);
        this.appId = appID;
        this.adType = adType;
        deviceId = IdUtils.getId();
        this.getInfo = new GetInfo(this.appId, deviceId, this.adType);

        String threadName;
        // Only ad type 15 gets the native-ad thread name.
        if (15 == adType) {
            threadName = "adfurikun_native_ad_movie";
        } else {
            threadName = "adfurikun_movie_reward";
        }

        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());

        workers = new ArrayList<>();
        workerQueue = new LinkedList<>();
        readyInfoMap = new HashMap<>();
        lifeCycleState = LifeCycleState.INIT;
    }

    protected void sendPlayError(String adnetworkName, int errorCode, String errorMsg) {
        // 広告再生時エラー
        EventErrorInfo errorInfo = new EventErrorInfo("play_error", errorCode, errorMsg);
        AdfurikunEventTracker.INSTANCE.sendVideoError(this, adnetworkName, errorInfo);
    }

    /**
     * AD_LOOKUPイベントを送信する。計測中の場合はリトライ回数を加算する
     *
     * @param adnetworkName ネットワーク名
     * @param isNext        true のときは計測中でもAD_LOOKUPを送信し直す
     */
    protected void recordLookup(String adnetworkName, boolean isNext) {
        // When isNext is true, a new timing entry replaces any existing one. Otherwise, a repeat
        // lookup for a network that is already being timed just adds one to its retry count and
        // sends nothing.
        if (!hasReadyInfo(adnetworkName) || isNext) {
            // 計測開始
            if (readyInfoMap != null) {
                readyInfoMap.put(adnetworkName, new AdNetworkReadyInfo(adnetworkName, System.currentTimeMillis()));
            }
            AdfurikunEventTracker.INSTANCE.sendAdLookup(this, adnetworkName);
        } else {
            // 計測中
            if (readyInfoMap != null) {
                AdNetworkReadyInfo info = readyInfoMap.get(adnetworkName);
                if (info != null) {
                    info.setRetryCount(info.getRetryCount() + 1);
                }
            }
        }
    }

    protected void onAdInfoUpdated(AdInfo adInfo, boolean hasUpdate, boolean allowRetry) {
        if (hasUpdate) {
            sendAppInitOnce();
        }
        // previousLoadMode is kept to spot a switch from 2 back to 1, which is the only change
        // that restarts the settings loop here. For example, 2 then 1 posts serverSettingsTask,
        // while -1 then 1 does not.
        int previousLoadMode = this.loadMode;

        if (adInfo != null) {
            this.loadMode = adInfo.getLoadMode(); // 更新
        }

        if (2 == this.loadMode) {
            // スケジュール停止
            stopNoFillCheck();
            // Only the tasks themselves are removed. A pending 10 s wrapper is a separate
            // Runnable, and when it fires, scheduleRefresh's loadMode check ends the loop.
            HandlerUtils.remove(handler, serverSettingsTask);
            HandlerUtils.remove(handler, sdkSettingsTask);
        } else if ((2 == previousLoadMode)
                && 1 == this.loadMode) {
            // 設定取得タイマーの再開
            scheduleRefresh(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
        }

        // Clearing loading lets the next settings tick fetch again after updateFail had set it.
        this.loading = false;
        this.initSent = true;
    }

    protected void setViewHolder(AdfurikunViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    protected void checkWorkerLookup(AdnetworkWorkerCommon worker, List<AdnetworkWorkerCommon> recycleWorkerQueue) {
        if ((worker != null) && (recycleWorkerQueue != null)) {

            // AD_LOOKUPの発行
            String adnetworkName = worker.getAdnetworkKey();
            // Workers already in the recycle queue get no new AD_LOOKUP.
            if (!recycleWorkerQueue.contains(worker)) {
                recordLookup(adnetworkName, false);
            }
        }
    }

    protected void scheduleRefresh(GetInfo.CacheExpirationSettings settings) {
        // Returns early when GetInfo is canceled or loadMode is 2; after destroy, nothing is
        // posted either.
        if ((getInfo != null)
                && (getInfo.isGetInfoCanceled())
                || (2 == loadMode)) {
            return;
        }

        if (lifeCycleState != LifeCycleState.DESTROY) {
            if (settings == GetInfo.CacheExpirationSettings.SERVER_SETTINGS) {
                HandlerUtils.post(handler, serverSettingsTask);
            } else {
                HandlerUtils.post(handler, sdkSettingsTask);
            }
        }
    }

    protected void setGetInfoListener(GetInfo.GetInfoListener listener) {
        if (getInfo != null) {
            getInfo.setGetInfoListener(listener);
        }
    }

    protected AdInfo loadAdInfo(GetInfo.GetInfoListener listener) {
        AdInfo adInfo = null;
        if (getInfo != null) {
            getInfo.setGetInfoListener(listener);
            adInfo = getInfo.getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
        }
        return adInfo;
    }

    /**
     * start installs this listener on GetInfo. A success resets failCount. A failure while running
     * asks getRetryAdInfo and applies a cached AdInfo if one comes back; otherwise it sets
     * loading, so serverSettingsTask skips fetching until the next update.
     */
    protected GetInfo.GetInfoListener getInfoListener = new GetInfo.GetInfoListener() {
        @Override
        public void updateSuccess(final AdInfo adInfo) {
            failCount = 0;
            if (adInfo == null) {
                return;
            }
            onAdInfoUpdated(adInfo, true, false);
        }

        @Override
        public void updateFail(int code, String info, Exception e) {
            LogUtil.detail_i("adfurikun", "配信情報がありません。" + info);
            if (!isStopped()) {
                AdInfo adInfo = getRetryAdInfo();
                if (adInfo != null) {
                    onAdInfoUpdated(adInfo, false, false);
                    return;
                }
                loading = true;
            } else {
                loading = false;
            }
        }
    };

    /**
     * Sends app init only while initSent is true, then clears the flag; onAdInfoUpdated sets it
     * back to true.
     */
    protected void sendAppInitOnce() {
        if (initSent) {
            AdfurikunEventTracker.INSTANCE.sendAppInit(this);
            initSent = false;
        }
    }

    /**
     * Sends AD_READY only for a network that recordLookup is timing, then drops its entry so the
     * next lookup starts fresh timing.
     */
    protected void onAdReady(String adnetworkName) {
        if (hasReadyInfo(adnetworkName)) {
            AdNetworkReadyInfo info = readyInfoMap.get(adnetworkName);
            if (info != null) {
                info.setReadyTime(System.currentTimeMillis());
                AdfurikunEventTracker.INSTANCE.sendAdReady(
                        this,
                        adnetworkName,
                        info.getRetryCount(),
                        info.getTryTime());
                readyInfoMap.remove(adnetworkName);
            }
        }
    }

    protected void sendNetworkError() {
        AdfurikunEventTracker.INSTANCE.sendVideoError(this, null, new EventErrorInfo("network_error"));
    }

    protected boolean hasReadyInfo(String adnetworkName) {
        if (readyInfoMap != null) {
            return readyInfoMap.containsKey(adnetworkName);
        }

        return false;
    }

    protected void sendQueueEmptyError() {
        AdfurikunEventTracker.INSTANCE.sendVideoError(
                this,
                null,
                new EventErrorInfo("queue_empty"));
    }

    /**
     * Runs on the handler thread. The fetch is skipped while loading or stopped, but the 10 s
     * re-arm always happens, so the loop keeps going until scheduleRefresh declines.
     */
    protected Runnable serverSettingsTask = new Runnable() {
        @Override
        public void run() {
            if (!loading && !isStopped()) {
                AdInfo adInfo = getInfo.getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
                onAdInfoUpdated(adInfo, false, false);
            }
            HandlerUtils.postDelayed(handler, new Runnable() {
                @Override
                public void run() {
                    scheduleRefresh(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
                }
            }, 10000);
        }
    };

    protected Runnable sdkSettingsTask = new Runnable() {
        @Override
        public void run() {
            if (!loading && !isStopped()) {
                // Applied only when an AdInfo comes back, with hasUpdate set to true so app init
                // can be sent. The next tick goes back to server settings.
                AdInfo adInfo = getInfo.getAdInfo(GetInfo.CacheExpirationSettings.SDK_SETTINGS);
                if (adInfo != null) {
                    onAdInfoUpdated(adInfo, true, false);
                }
            }
            HandlerUtils.postDelayed(handler, new Runnable() {
                @Override
                public void run() {
                    scheduleRefresh(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
                }
            }, 10000);
        }
    };

    /**
     * The state is set to DESTROY first so that any scheduleRefresh still pending posts nothing.
     * Quitting the looper comes last, and tasks posted after that do not run.
     */
    protected void destroy() {
        lifeCycleState = LifeCycleState.DESTROY;
        HandlerUtils.remove(handler, serverSettingsTask);
        HandlerUtils.remove(handler, sdkSettingsTask);
        if (getInfo != null) {
            getInfo.destroy();
        }
        if (readyInfoMap != null) {
            readyInfoMap.clear();
            readyInfoMap = null;
        }
        HandlerUtils.remove(handler, retryTask);

        if (noFillTask != null) {
            HandlerUtils.remove(handler, noFillTask);
            noFillTask = null;
        }

        for (int i = 0; i < workers.size(); i++) {
            AdnetworkWorkerCommon worker = workers.get(i);
            if (worker != null) {
                worker.destroy();
            }
        }
        workerQueue.clear();
        workers.clear();
        handler.getLooper().quitSafely();
    }

    /**
     * Does nothing if a no-fill task already exists, including one kept through pause.
     */
    protected void startNoFillCheck() {
        if (noFillTask == null) {
            noFillCounter = 0;
            adFillScheduled = true;
            HandlerUtils.post(handler, getNoFillTask());
        }
    }

    protected void stopNoFillCheck() {
        if (noFillTask != null) {
            noFillCounter = 0;
            adFillScheduled = false;
            HandlerUtils.remove(handler, noFillTask);
            noFillTask = null;
        }
    }

    // 表示しようとする広告素材のreadyまでの時間計測情報
    protected void clearReadyInfo() {
        if (readyInfoMap != null) {
            readyInfoMap.clear();
        }
    }

    protected boolean isStopped() {
        return (lifeCycleState == LifeCycleState.STOP
                || lifeCycleState == LifeCycleState.DESTROY);
    }

    protected AdInfo getCurrentAdInfo() {
        AdInfo adInfo = null;
        if (getInfo != null) {
            adInfo = getInfo.getCachedAdInfo();
        }
        return adInfo;
    }

    /**
     * Returns testMode from the worker at the head of the queue. When the queue is empty it
     * returns the last value seen, which is false before any.
     */
    public boolean isTestMode() {
        if (!workerQueue.isEmpty()) {
            this.testModeCache = workerQueue.peek().testMode;
        }
        return this.testModeCache;
    }

    protected LinkedList<AdnetworkWorkerCommon> getWorkerQueue() {
        return workerQueue;
    }

    /**
     * Returns early when stopped or destroyed; otherwise it forces GetInfo to fetch again.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (isStopped()) {
                LogUtil.detail("adfurikun", "アプリ停止中: GetInfoRetryTaskを終了");
                return;
            }
            if (getInfo != null) {
                getInfo.forceUpdate();
            }
        }
    };

    /**
     * After more than 2 failures, a cached AdInfo is used and the count resets. Otherwise the
     * retry delay is 30 s × step², with step = (failCount−1) % 5. For failCount 1 to 5 that gives
     * 0, 30, 120, 270 and 480 s, and then it starts again at 0.
     */
    protected AdInfo getRetryAdInfo() {
        AdInfo adInfo = getCurrentAdInfo();
        // failCount is checked before it is incremented, so the cache is used from the fourth
        // consecutive failure onward. Without a cached AdInfo, the retries keep being scheduled.
        if ((failCount > 2) && (adInfo != null)) {
            failCount = 0;
            return adInfo;
        }
        long time = 30 * 1000; // 30sec

        failCount++;

        int step = (failCount - 1) % 5;
        time = time * step * step;

        HandlerUtils.postDelayed(handler, retryTask, time);

        return null;
    }

    protected boolean pause() {
        // Refuses only when already paused or stopped, so it also goes ahead from INIT or DESTROY.
        if (lifeCycleState == LifeCycleState.PAUSE
                || lifeCycleState == LifeCycleState.STOP) {
            return false;
        }
        lifeCycleState = LifeCycleState.PAUSE;

        // The task reference stays set, so resume reposts the same task and startNoFillCheck won't
        // create a new one.
        if (noFillTask != null) {
            adFillScheduled = false;
            HandlerUtils.remove(handler, noFillTask);
        }

        return true;
    }

    protected boolean resume() {
        if (lifeCycleState == LifeCycleState.RESUME) {
            return false;
        }
        lifeCycleState = LifeCycleState.RESUME;

        // The no-fill loop restarts here only in load mode 1, and only if it isn't already
        // scheduled.
        if (1 == loadMode && !adFillScheduled) {
            adFillScheduled = true;
            HandlerUtils.post(handler, getNoFillTask());
        }

        return true;
    }

    protected boolean start() {
        // Refused while already started or resumed.
        if (lifeCycleState == LifeCycleState.START
                || lifeCycleState == LifeCycleState.RESUME) {
            return false;
        }

        lifeCycleState = LifeCycleState.START;
        getInfo.setGetInfoListener(getInfoListener);

        return true;
    }

    protected boolean stop() {
        if (lifeCycleState == LifeCycleState.STOP) {
            return false;
        }
        lifeCycleState = LifeCycleState.STOP;

        return true;
    }

    enum LifeCycleState {
        INIT, START, RESUME, PAUSE, STOP, DESTROY
    }
}
