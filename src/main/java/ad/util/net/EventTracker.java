/*
 * Fills URL macros on the caller's thread, then requests the URL on a new thread, reporting the
 * start, each retry and the final result to the single static listener.
 */
package ad.util.net;

import java.io.IOException;
import java.util.Map;

/**
 * Sends tracking URLs: a GET off the main thread, tried up to three times.
 */
public class EventTracker {

    private static final int MAX_TRIES = 3;
    private static final long RETRY_WAIT_MS = 500;

    private static volatile Listener listener;

    public interface Listener {
        void onStartEvent(String trackURL);

        void onFinishEvent(String trackURL, boolean isSuccess);

        void onRetryEvent(String trackURL, int retryIndex);
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    /**
     * Each key of params is a macro in the URL, replaced by its URL-encoded value. params may be
     * null.
     */
    public static void send(String url, Map<String, String> params) {
        // Replacement is literal and hits every occurrence, e.g. params {"[ID]": "a b"} turn
        // "x?id=[ID]" into "x?id=a+b".
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url = url.replace(entry.getKey(), Http.encode(entry.getValue()));
            }
        }
        final String trackUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener is read once, so one send reports to the same listener throughout,
                // even if setListener runs meanwhile.
                Listener l = listener;
                if (l != null) l.onStartEvent(trackUrl);
                boolean ok = false;
                // Tries run with i = 0, 1, 2: a failure before the last try reports retry index 1
                // or 2 and waits 500 ms, so there are at most three GETs and two waits.
                for (int i = 0; i < MAX_TRIES && !ok; i++) {
                    if (i > 0) {
                        if (l != null) l.onRetryEvent(trackUrl, i);
                        try {
                            Thread.sleep(RETRY_WAIT_MS);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    try {
                        Http.get(trackUrl).close();
                        ok = true;
                    } catch (IOException e) {
                        ok = false;
                    }
                }
                if (l != null) l.onFinishEvent(trackUrl, ok);
            }
        }, "EventTracker").start();
    }
}
