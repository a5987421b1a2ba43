package ad.player.view;

import android.view.View;

class ReplayClickListener extends DoubleClickListener {

    final VideoAdView player;

    ReplayClickListener(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void onSingleClick(View view) {
        // Single clicks run the banner tap. Fast repeat clicks are ignored.
        player.onBannerClicked();
    }
}
