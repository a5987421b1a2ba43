/*
 * Fixed 64 by 32 dp skip button placed from the video data's position; its static gravityOf()
 * turns any position enum into a corner gravity and is also used by BannerView.
 */
package ad.player.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import ad.player.util.DisplayUtils;

/**
 * The skip button: a solid box with "Skip" in the corner the video data names, below the image
 * card when they share a corner.
 */
class OverlayButton extends TextView {

    private final int width;
    private final int height;

    OverlayButton(Context context, AdConfig config, int cardWidth, int cardHeight) {
        super(context);
        width = (int) DisplayUtils.dpToPx(context, 64);
        height = (int) DisplayUtils.dpToPx(context, 32);
        int gravity = gravityOf(config.getVideoData().getPosition());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        // Only the top right corner holds the image card, so only there does the button drop by
        // the card's height; other corners get no margin.
        if (ImageCardView.GRAVITY == gravity) {
            params.topMargin = cardHeight;
        }
        setLayoutParams(params);
        setText("Skip");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));
    }

    /**
     * The corner a VideoInfo or ClickableCardData position names; UNDEFINED is the bottom right.
     */
    static int gravityOf(Enum<?> position) {
        // Works from the name text: a name containing LEFT goes left, otherwise right, and one
        // containing TOP goes top, otherwise bottom; a null position becomes the text null and
        // lands bottom right.
        String name = String.valueOf(position);
        return (name.contains("LEFT") ? Gravity.LEFT : Gravity.RIGHT) | (name.contains("TOP") ? Gravity.TOP : Gravity.BOTTOM);
    }

    int getViewWidth() {
        return width;
    }

    int getViewHeight() {
        return height;
    }

    void destroy() {
        setOnClickListener(null);
    }
}
