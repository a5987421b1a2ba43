/*
 * Re-checks the ad view's visibility on each run, hands a play task (visible) or a pause task
 * (hidden) to the UI thread, and re-posts player.visibilityCheck on player.handler after
 * VISIBILITY_CHECK_INTERVAL.
 */
package ad.player.view;

import android.app.Activity;
import ad.player.util.HandlerUtils;
import ad.player.util.ThreadUtils;

class VisibilityCheckTask implements Runnable {

    final VideoAdView player;

    VisibilityCheckTask(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void run() {
        // Polling stops for good when there is no Activity, no parent or no player view, since
        // nothing is re-posted.
        if (player.context == null || !(player.context instanceof Activity) || player.getParent() == null || player.playerView == null) {
            return;
        }

        ThreadUtils.runOnUiThread((Activity) player.context, player.isViewVisible() ? new PlayWhenVisibleTask(this) : new PauseWhenHiddenTask(this));
        // visibilityCheck is re-posted after VISIBILITY_CHECK_INTERVAL ms, so visibility is checked
        // about once a second.
        HandlerUtils.postDelayed(player.handler, player.visibilityCheck, VideoAdView.VISIBILITY_CHECK_INTERVAL);
    }
}
