/*
 * Runnable bound to one VisibilityCheckTask that reaches the VideoAdView through parent.player; it
 * does nothing without a player view or once playback has finished.
 */
package ad.player.view;

class PauseWhenHiddenTask implements Runnable {

    final VisibilityCheckTask parent;

    PauseWhenHiddenTask(VisibilityCheckTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Runs while the view is hidden. It pauses a playing player and blocks onBuffering from
        // restarting it.
        if (parent.player.playerView != null && parent.player.playerView.isPlaying() && !parent.player.playerView.isFinished()) {
            parent.player.pauseAd(false);
            parent.player.canResume = false;
        }
    }
}
