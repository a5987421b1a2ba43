/*
 * Holds one random UUID string, fixed when the class loads, that every caller in the process sees.
 */
package sdk.common.identity;

import java.util.UUID;

public final class IdUtils {

    /** Made once per process. */
    private static final String ID = UUID.randomUUID().toString();

    private IdUtils() {
    }

    public static String getId() {
        return ID;
    }
}
