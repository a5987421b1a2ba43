/*
 * Exception carrying an integer code, with 0 to 2 used for SDK-side failures and 100 to 109 for
 * player failures; getCategory() sorts any code into card, player or sdk, and
 * BaseAdView.dispatchError tests that category to decide which errors it takes.
 */
package ad.feed.error;

/**
 * An ad failure with a code. The player codes follow VideoAdView.ErrorType's order, so
 * code = NETWORK_ERROR + errorType.ordinal().
 */
public class AdError extends Exception {

    public static final int UNKNOWN = 0;
    public static final int CLOSED = 1;
    public static final int NOT_CACHED = 2;
    public static final int NETWORK_ERROR = 100;
    public static final int MOVIE_PLAYER_ERROR = 101;
    public static final int END_CARD_INVALID_URL = 102;
    public static final int END_CARD_LOAD_ERROR = 103;
    public static final int CLICKABLE_CARD_INVALID_URL = 104;
    public static final int CLICKABLE_CARD_LOAD_ERROR = 105;
    public static final int PRIVACY_CARD_INVALID_URL = 106;
    public static final int PRIVACY_CARD_LOAD_ERROR = 107;
    public static final int PLAY_STORE_LOAD_ERROR = 108;
    public static final int UNEXPECTED_ERROR = 109;

    private final int code;

    public AdError(int code) {
        this(code, null);
    }

    public AdError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** "card" for card and play-store errors, "player" for network, player and unexpected ones, "sdk" otherwise. */
    public String getCategory() {
        // Codes 102 to 108 are contiguous, so one range test covers every card and play-store
        // error; for example 105 gives card.
        if (code >= END_CARD_INVALID_URL && code <= PLAY_STORE_LOAD_ERROR) {
            return "card";
        }
        // 100, 101 and 109 give player, while 0, 1, 2 or any code not listed falls through to sdk.
        if (code == NETWORK_ERROR || code == MOVIE_PLAYER_ERROR || code == UNEXPECTED_ERROR) {
            return "player";
        }
        return "sdk";
    }
}
