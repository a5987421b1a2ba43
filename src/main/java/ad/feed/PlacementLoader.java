/*
 * Fetches one placement description from the server URL held by AdManager, parses it, then
 * downloads every campaign's video into ResourceCache. run does this work on the calling thread,
 * which is an AdRequest thread when AdRequestQueue starts it. The outcome is posted through
 * HandlerUtils, first to the Listener and then to Status, which passes only READY or ERROR on to
 * its StateListener. The isVideo flag tells a failure before parsing finished apart from a failure
 * while downloading.
 */
package ad.feed;

import ad.feed.data.Campaign;
import ad.feed.data.Placement;
import ad.util.core.HandlerUtils;
import ad.util.net.Http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads one placement from the ad server and downloads its campaigns' videos (on a background
 * thread); the outcome goes to the listeners on the main thread.
 */
class PlacementLoader implements Runnable {

    interface Listener {
        void onPlacementLoaded(String placementId, Placement placement);

        void onPlacementFailed(String placementId, String message, boolean isVideo);
    }

    /** The load's state changes; only an outcome (READY or ERROR) is passed to the state listener. */
    static class Status {

        enum State { NONE, LOADING, READY, ERROR }

        interface StateListener {
            void onStateChanged(State state);
        }

        private final StateListener listener;

        Status(StateListener listener) {
            this.listener = listener;
        }

        void setState(State state) {
            // LOADING and NONE are dropped, so the state listener hears exactly one outcome per
            // run.
            if (state == State.READY || state == State.ERROR) {
                listener.onStateChanged(state);
            }
        }
    }

    private final String placementId;
    private final Listener listener;
    private final Status status;

    PlacementLoader(String placementId, Listener listener, Status.StateListener stateListener) {
        this.placementId = placementId;
        this.listener = listener;
        this.status = new Status(stateListener);
    }

    @Override
    public void run() {
        status.setState(Status.State.LOADING);
        final Placement placement;
        try {
            // The checks run in order: offline, then a blocked device, then the request itself.
            // Any exception here, including a parse error, is reported with isVideo false.
            if (!AdManager.isOnline()) throw new IOException("not online");
            if (FeedManager.isBlocked()) throw new IOException("device is blocked");
            placement = Placement.parse(Http.getText(placementUrl()));
        } catch (Exception e) {
            fail(e, false);
            return;
        }
        try {
            // Downloads go in campaign order and stop at the first failure; videos already
            // downloaded stay in the cache for the next load.
            for (Campaign campaign : placement.getCampaigns()) {
                ResourceCache.getInstance().download(campaign.getVideoUri().toString(), campaign.getAdId());
            }
        } catch (Exception e) {
            fail(e, true);
            return;
        }
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The placement reaches the listener before READY reaches the state listener.
                listener.onPlacementLoaded(placementId, placement);
                status.setState(Status.State.READY);
            }
        }, 0);
    }

    private void fail(Exception e, final boolean isVideo) {
        // The message is built on the loading thread, before anything is posted.
        final String message = StackTraceUtils.stackTraceOf(e);
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onPlacementFailed(placementId, message, isVideo);
                status.setState(Status.State.ERROR);
            }
        }, 0);
    }

    private String placementUrl() {
        // LinkedHashMap keeps the parameters in the order they are put here.
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("platform", FeedManager.getPlatform());
        query.put("version", FeedManager.getVersion());
        query.put("version_code", FeedManager.getVersionCode());
        query.put("device_id", FeedManager.getDeviceIdentifier());
        query.put("enabled", FeedManager.getEnabledFlag());
        query.put("runtime", FeedManager.getRuntimeName());
        query.put("ip", FeedManager.getIpAddress());
        query.put("app_name", FeedManager.getAppName());
        query.put("app_category", FeedManager.getAppCategory());
        query.put("engine", FeedManager.getEngine());
        query.put("engine_version", FeedManager.getEngineVersion());
        return Http.withQuery(AdManager.getInstance().getServerUrl() + "/placement/" + placementId, query);
    }
}
