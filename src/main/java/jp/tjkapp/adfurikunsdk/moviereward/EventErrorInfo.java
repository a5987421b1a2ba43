/*
 * Immutable; the one-argument constructor leaves code and message null, so a video-error URL then
 * carries only error_kind.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/** What a video-error event reports: a kind, and for a play error the network's code and message. */
class EventErrorInfo {

    final String kind;
    final Integer code;
    final String message;

    EventErrorInfo(String kind) {
        this(kind, null, null);
    }

    EventErrorInfo(String kind, Integer code, String message) {
        this.kind = kind;
        this.code = code;
        this.message = message;
    }
}
