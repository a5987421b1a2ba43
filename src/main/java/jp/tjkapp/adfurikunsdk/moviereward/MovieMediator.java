/*
 * Runs reward-video mediation: the constructor initializes AdfurikunSdk and sets up the base with
 * the app id and ad type, and start schedules refreshes of the ad info. Each update, through
 * onAdInfoUpdated, creates at most one worker per detail and moves every worker that reports
 * prepared into workerQueue, signalling onAdReady for each. play takes workers off the head of
 * that queue, so a played worker comes back only when a later update finds it prepared again.
 * workers, workerQueue and loadMode belong to MovieMediatorCommon.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The mediation part's start for reward videos: keeps the app's ad-info document fresh, runs a
 * worker for each ad network it names that this build knows, and plays the first prepared one.
 */
public class MovieMediator extends MovieMediatorCommon {

    /** The ad type the server is asked for (15 is the native-ad type). */
    private static final int AD_TYPE_REWARD = 12;

    /** User ad ids of the details already handled, so each detail gets one worker at most. */
    private final Set<String> handledDetails = new HashSet<>();
    /**
     * Kept so that workers created later by addWorker get the same params; null until setParams is
     * called.
     */
    private Map<String, String> params;

    public MovieMediator(Activity activity, String appId) {
        AdfurikunSdk.getInstance().init(activity);
        setupMediator(appId, AD_TYPE_REWARD);
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }
        // Refreshing is scheduled only when the base start succeeds; a false return leaves no
        // schedule.
        scheduleRefresh(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
        return true;
    }

    @Override
    public boolean resume() {
        return super.resume();
    }

    @Override
    public boolean pause() {
        return super.pause();
    }

    @Override
    public boolean stop() {
        return super.stop();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void onAdInfoUpdated(AdInfo adInfo, boolean hasUpdate, boolean allowRetry) {
        super.onAdInfoUpdated(adInfo, hasUpdate, allowRetry);
        if (adInfo != null) {
            for (AdInfoDetail detail : adInfo.getAdInfoDetailList()) {
                // Set.add returns false for an id seen before, and the id is kept even when
                // addWorker drops the detail, so an unknown or disabled network never gets a
                // second try.
                if (handledDetails.add(detail.userAdId)) {
                    addWorker(detail);
                }
            }
        }
        // Runs even when adInfo is null, so workers that finished preloading since the last update
        // still get queued; the contains check keeps a worker from being queued twice.
        for (AdnetworkWorkerCommon worker : workers) {
            if (!workerQueue.contains(worker) && worker.isPrepared()) {
                workerQueue.add(worker);
                onAdReady(worker.getAdnetworkKey());
            }
        }
        if (loadMode != 2) {
            startNoFillCheck();
        }
    }

    private void addWorker(AdInfoDetail detail) {
        AdnetworkWorkerCommon worker = null;
        // Only the SugarAdWorker key is known; a detail for any other network returns without a
        // worker.
        if (SugarAdWorker.ADNETWORK_KEY.equals(detail.adnetworkKey)) {
            worker = new SugarAdWorker();
        }
        if (worker == null) {
            return;
        }
        // Order matters: setup hands over the detail before initWorker reads its fields, and
        // isEnable is asked after that, so a disabled worker is dropped before it is listed or
        // preloaded.
        worker.setup(detail, this);
        worker.initWorker();
        if (!worker.isEnable()) {
            return;
        }
        worker.setParams(params);
        workers.add(worker);
        checkWorkerLookup(worker, workerQueue);
        worker.preload();
    }

    /** Hands the app's custom params to each worker, now and when created. */
    public void setParams(Map<String, String> params) {
        this.params = params;
        for (AdnetworkWorkerCommon worker : workers) {
            worker.setParams(params);
        }
    }

    public boolean isPrepared() {
        return !workerQueue.isEmpty();
    }

    /** Plays the first prepared worker; false, with a queue-empty error event, when none is. */
    public boolean play() {
        // poll removes the head, so the worker leaves the queue before it plays and only a later
        // onAdInfoUpdated can queue it again.
        AdnetworkWorkerCommon worker = workerQueue.poll();
        if (worker == null) {
            sendQueueEmptyError();
            return false;
        }
        worker.play();
        return true;
    }
}
