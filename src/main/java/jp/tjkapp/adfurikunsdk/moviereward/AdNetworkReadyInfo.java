/*
 * Records when a network was looked up and, later, when it became ready, plus a retry count set
 * from outside.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/** Times one network from its lookup to its ready. */
class AdNetworkReadyInfo {

    final String adnetworkName;
    private final long lookupTime;
    private long readyTime;
    private int retryCount;

    AdNetworkReadyInfo(String adnetworkName, long lookupTime) {
        this.adnetworkName = adnetworkName;
        this.lookupTime = lookupTime;
    }

    int getRetryCount() {
        return retryCount;
    }

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    void setReadyTime(long readyTime) {
        this.readyTime = readyTime;
    }

    /** Milliseconds from lookup to ready. */
    long getTryTime() {
        // E.g. lookup 1000 and ready 3500 give 2500; before setReadyTime is called, the result is
        // minus lookupTime.
        return readyTime - lookupTime;
    }
}
