/*
 * Routes taps on the banner to the player's onBannerClicked(), leaving click filtering to
 * DoubleClickListener.
 */
package ad.player.view;

import android.view.View;

class BannerClickListener extends DoubleClickListener {

    final VideoAdView player;

    BannerClickListener(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void onSingleClick(View view) {
        // Single clicks run the banner tap. Fast repeat clicks are ignored.
        player.onBannerClicked();
    }
}
