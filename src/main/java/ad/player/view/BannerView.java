/*
 * Places itself once in the constructor from the config and the sizes of the views sharing its
 * corner; only its width is recomputed later, through updateWidth().
 */
package ad.player.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import ad.player.util.DisplayUtils;

/**
 * The clickable banner: a solid box with "More", a third of the view wide, in the corner the
 * clickable data names, moved clear of the image card and the skip button in that corner.
 */
class BannerView extends TextView {

    BannerView(Context context, AdConfig config, int cardWidth, int cardHeight, int buttonWidth, int buttonHeight) {
        super(context);
        int gravity = OverlayButton.gravityOf(config.getClickableData().getPosition());
        // Stacks past what shares the corner: at top right the image card's height is added, and
        // if the skip button is there too its height as well, e.g. 48 + 64 = 112 px of margin.
        int offset = ImageCardView.GRAVITY == gravity ? cardHeight : 0;
        if (buttonHeight > 0 && OverlayButton.gravityOf(config.getVideoData().getPosition()) == gravity) {
            offset += buttonHeight;
        }
        // A config width of 900 px gives a 300 px wide banner; the margin goes on whichever edge,
        // top or bottom, the gravity anchors to.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(config.getWidth() / 3, (int) DisplayUtils.dpToPx(context, 32), gravity);
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            params.topMargin = offset;
        } else {
            params.bottomMargin = offset;
        }
        setLayoutParams(params);
        setText("More");
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xff, 0xa0, 0x00));
    }

    void updateWidth(int width) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Keeps the one-third rule after a resize; integer division drops any remainder.
        params.width = width / 3;
        setLayoutParams(params);
    }

    void destroy() {
        setOnClickListener(null);
    }
}
