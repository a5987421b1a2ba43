/*
 * Opens the player's privacy card on a single click of the privacy icon, by calling
 * showPrivacyCard on the VideoAdView it was given.
 */
package ad.player.view;

import android.view.View;

class PrivacyIconClickListener extends DoubleClickListener {

    final VideoAdView player;

    PrivacyIconClickListener(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void onSingleClick(View view) {
        // Only single clicks open the privacy card. Repeat clicks go to the empty onDoubleClick.
        player.showPrivacyCard();
    }
}
