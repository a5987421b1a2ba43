/*
 * Counterpart of PauseWhenHiddenTask that reaches the VideoAdView through parent.player; it acts
 * only when a player view exists, is stopped and has not finished.
 */
package ad.player.view;

class PlayWhenVisibleTask implements Runnable {

    final VisibilityCheckTask parent;

    PlayWhenVisibleTask(VisibilityCheckTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Runs while the view is visible. A player that is stopped but not finished starts if it
        // never began, otherwise resumes. Resuming on buffering is then allowed again.
        if (parent.player.playerView != null && !parent.player.playerView.isPlaying() && !parent.player.playerView.isFinished()) {
            if (!parent.player.playbackStarted) {
                parent.player.play();
            } else {
                parent.player.resumeAd(false);
            }

            // Set only after acting, so a visible player that is already playing or finished
            // leaves canResume unchanged.
            parent.player.canResume = true;
        }
    }
}
