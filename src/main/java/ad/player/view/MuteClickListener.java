/*
 * Toggles sound on a single tap, keeping the video player, the external listener and the mute icon
 * in step.
 */
package ad.player.view;

import android.view.View;

class MuteClickListener extends DoubleClickListener {

    final VideoAdView player;

    MuteClickListener(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void onSingleClick(View view) {
        if (player.playerView != null) {
            // The icon's state is read three times before it changes, so the player and the
            // listener both receive the new value; for example, an unmuted icon (false) leads to
            // setMuted(true) and onSoundChange(true).
            player.playerView.setMuted(!player.muteIcon.isMuted());
        }

        if (player.listener != null) {
            player.listener.onSoundChange(!player.muteIcon.isMuted());
        }

        // Must stay last: flipping the icon earlier would make the lines above read the new state
        // and send the old value.
        player.muteIcon.setMuted(!player.muteIcon.isMuted());
    }
}
