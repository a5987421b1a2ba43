package ad.player.view;

import android.view.View;

class RestartClickListener extends DoubleClickListener {

    final VideoAdView player;

    RestartClickListener(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void onSingleClick(View view) {
        // Only single clicks open the privacy card. Repeat clicks go to the empty onDoubleClick.
        player.showPrivacyCard();
    }
}
