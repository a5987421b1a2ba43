/*
 * Holds only the Callback type; the private constructor blocks instances, so the class serves only
 * as a namespace.
 */
package ad.info;

/**
 * The advertising id result, delivered once the id has been read (or found missing).
 */
public final class AdvertisingInfo {

    private AdvertisingInfo() {
    }

    public interface Callback {
        void finishAdvertisingInfo(String advertisingId, boolean limitAdTracking);
    }
}
