/*
 * Relays playback events from the PlayerView to the owning VideoAdView. Each time update drives
 * the close button, image card and banner, and then reaches the external listener; preparation
 * marks content as ready. Buffering resumes play unless a native ad may not resume. Completion
 * finishes the ad once.
 */
package ad.player.view;

class PlayerListener implements PlayerView.PlaybackListener {

    final VideoAdView player;

    PlayerListener(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void onPrepared() {
        if (player.listener != null) {
            player.listener.onPrepared();
        }

        // Set after the listener is told, so the flag is still false while onPrepared runs.
        player.contentReady = true;
    }

    @Override
    public void onTimeUpdate(int duration, int seconds) {
        // The same elapsed seconds feed all three checks each tick, which decide for themselves
        // whether their element should appear yet.
        player.showCloseButton(seconds);

        player.showImageCard(seconds);

        player.showBanner(seconds);

        if (player.listener != null) {
            player.listener.onChangedPlayTime(duration, seconds);
        }
    }

    @Override
    public void onSeekComplete(int seconds) { }

    @Override
    public void onBuffering() {
        // Prevent player resuming if paused when view is invisible
        if (player.isNativeAd() && !player.canResume) {
            return;
        }
        player.play();
    }

    @Override
    public void onCompletion() {
        // Guards against running finish a second time once the play state is already FINISH.
        if (player.playState == VideoAdView.PlayState.FINISH) {
            return;
        }
        player.finish();
    }

    @Override
    public void onPlayerError() {
        player.notifyFailure(VideoAdView.ErrorType.MOVIE_PLAYER_ERROR, null);
    }
}
