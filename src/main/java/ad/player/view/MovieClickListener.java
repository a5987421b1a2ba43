/*
 * Turns a single tap on the video into a click notification while it plays, and opens the banner
 * when the ad's clickable data is valid.
 */
package ad.player.view;

import android.view.View;

class MovieClickListener extends DoubleClickListener {

    final VideoAdView player;

    MovieClickListener(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void onSingleClick(View view) {
        // Taps while the video is paused or stopped are ignored entirely.
        if (player.playerView.isPlaying()) {

            player.notifyClick(VideoAdView.ClickType.MOVIE_DISPLAY);

            // The null check comes first, so ads without clickable data still report the
            // MOVIE_DISPLAY click but never reach onBannerClicked.
            if (player.config.getClickableData() != null && player.config.getClickableData().isValid()) {
                player.onBannerClicked();
            }
        }
    }
}
