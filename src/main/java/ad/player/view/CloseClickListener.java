/*
 * Skips the ad when the close control is tapped; a second tap within the double-click window goes
 * to DoubleClickListener's empty onDoubleClick and is ignored.
 */
package ad.player.view;

import android.view.View;

class CloseClickListener extends DoubleClickListener {

    final VideoAdView player;

    CloseClickListener(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void onSingleClick(View view) {
        player.skip();
    }
}
