/*
 * Only a holder for the nested Code enum; it has no fields.
 */
package com.glossomads.sdk;

public class ErrorInfo {

    /** The error codes a feed ad reports to the app. */
    public enum Code {
        NETWORK_ERROR,
        NO_READY,
        INVALID_AD_TYPE,
        NO_AD,
        VIDEO_PLAYER_ERROR,
    }
}
