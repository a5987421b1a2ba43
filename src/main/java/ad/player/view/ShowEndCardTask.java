package ad.player.view;

import android.app.Activity;
import ad.player.util.HandlerUtils;
import ad.player.util.ThreadUtils;

class ShowEndCardTask implements Runnable {

    final VideoAdView player;

    ShowEndCardTask(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void run() {
        // Polling stops for good when there is no Activity, no parent or no player view, since
        // nothing is re-posted.
        if (player.context == null || !(player.context instanceof Activity) || player.getParent() == null || player.playerView == null) {
            return;
        }

        ThreadUtils.runOnUiThread((Activity) player.context, player.isViewVisible() ? new PauseCheckTask(this) : new ResumeTask(this));
        // visibilityCheck is re-posted after 1000 ms, so visibility is checked about once a
        // second.
        HandlerUtils.postDelayed(player.handler, player.visibilityCheck, 1000L);
    }
}
