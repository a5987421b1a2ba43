/*
 * Square icon view with a 24 dp side, fixed in the top right corner; GRAVITY is shared so
 * OverlayButton and BannerView can tell when they share this corner and move aside.
 */
package ad.player.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import ad.player.util.DisplayUtils;

/**
 * The privacy icon: the image data's bitmap on a solid box in the top right corner.
 */
class ImageCardView extends ImageView {

    static final int GRAVITY = Gravity.TOP | Gravity.RIGHT;

    private final int size;

    ImageCardView(Context context, AdConfig config) {
        super(context);
        // At density 2 the side is 48 px, and getViewWidth and getViewHeight both return it.
        size = (int) DisplayUtils.dpToPx(context, 24);
        setImageBitmap(config.getImageData().getImage());
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
        setLayoutParams(new FrameLayout.LayoutParams(size, size, GRAVITY));
    }

    int getViewWidth() {
        return size;
    }

    int getViewHeight() {
        return size;
    }

    void destroy() {
        setOnClickListener(null);
        // Drops the bitmap so the view no longer holds it.
        setImageBitmap(null);
    }
}
