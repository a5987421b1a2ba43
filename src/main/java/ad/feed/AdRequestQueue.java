/*
 * Holds placement requests until onAdvertisingInfoReady is called, then starts each held request
 * on its own thread named AdRequest. Requests added after that start at once.
 */
package ad.feed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds ad requests until the advertising info is ready (the server query carries the id), then
 * runs each on its own background thread.
 */
class AdRequestQueue {

    private static final AdRequestQueue instance = new AdRequestQueue();

    private final List<Runnable> pending = new ArrayList<>();
    private boolean ready;

    static AdRequestQueue getInstance() {
        return instance;
    }

    AdRequestQueue() {
    }

    /**
     * Both methods lock the queue, so a request added during the flush is either held and then
     * started by it, or started directly afterwards.
     */
    synchronized void add(Runnable request) {
        if (ready) {
            new Thread(request, "AdRequest").start();
        } else {
            pending.add(request);
        }
    }

    synchronized void onAdvertisingInfoReady() {
        ready = true;
        for (Runnable request : pending) {
            new Thread(request, "AdRequest").start();
        }
        pending.clear();
    }
}
