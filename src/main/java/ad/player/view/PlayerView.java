/*
 * Wraps one MediaPlayer and a SurfaceView. The constructor sets the file and starts asynchronous
 * preparation; onPrepared() marks the player ready, sizes the surface and runs any start() that
 * came too early, and a main-looper tick reports position each second while playing. Events go to
 * one PlaybackListener, which may be set after construction. destroy() releases the player and
 * clears prepared, so later calls see an unprepared view.
 */
package ad.player.view;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Plays config.getVideoFile() on a SurfaceView, centred and fitted into the config size. The
 * player is prepared as soon as the view is created; start() before that plays once prepared.
 */
class PlayerView extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener {

    interface PlaybackListener {
        void onPrepared();
        void onTimeUpdate(int duration, int seconds);
        void onSeekComplete(int seconds);
        void onBuffering();
        void onCompletion();
        void onPlayerError();
    }

    private static final long TICK_INTERVAL = 1000L;

    private final AdConfig config;
    private final SurfaceView surfaceView;
    /**
     * Bound to the main looper, so the tick and the deferred error always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private boolean prepared = false;
    /**
     * Remembers a start() made before preparation; pause() clears it, so an early pause cancels
     * the deferred start.
     */
    private boolean startPending = false;
    private boolean finished = false;
    /**
     * Makes resume() a no-op while set; start() itself ignores it.
     */
    private boolean userPaused = false;
    /** Milliseconds to seek to before the first start; 0 plays from the beginning. */
    private int startPosition = 0;

    /**
     * Reports the position every second while playing.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && null != listener) {
                // Both values are whole seconds by integer division: at 12,750 ms of a 30,400 ms
                // clip this reports duration 30 and second 12.
                listener.onTimeUpdate(mediaPlayer.getDuration() / 1000, mediaPlayer.getCurrentPosition() / 1000);
            }
            // isPlaying() is checked again after the callback, which may have paused playback, so
            // the loop ends once playback halts.
            if (isPlaying()) {
                handler.postDelayed(this, TICK_INTERVAL);
            }
        }
    };

    PlayerView(Context context, AdConfig config) {
        super(context);
        this.config = config;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        try {
            mediaPlayer.setDataSource(config.getVideoFile().getAbsolutePath());
            // prepareAsync returns at once; onPrepared arrives later through the player's event
            // looper.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // The listener is set after construction, so the error is reported from the looper.
            handler.post(() -> onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        }
    }

    void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    void setStartPosition(int millis) {
        startPosition = millis;
    }

    void setUserPaused(boolean userPaused) {
        this.userPaused = userPaused;
    }

    /**
     * Plays now when prepared, else as soon as it is.
     */
    void start() {
        if (!prepared) {
            startPending = true;
            return;
        }
        // A saved start position is used once: seek, then reset to 0 so later starts and resumes
        // continue from the current position.
        if (startPosition > 0) {
            mediaPlayer.seekTo(startPosition);
            startPosition = 0;
        }
        mediaPlayer.start();
        // Removing first keeps a single tick loop when start() is called while already playing.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /**
     * Returns true when it paused a playing player.
     */
    boolean pause() {
        startPending = false;
        if (!isPlaying()) {
            return false;
        }
        mediaPlayer.pause();
        handler.removeCallbacks(tick);
        return true;
    }

    void resume() {
        // A user pause blocks automatic resumes; setUserPaused(false) is needed before resume()
        // plays again.
        if (!userPaused) {
            start();
        }
    }

    /**
     * Rewinds and reports buffering, so that VideoAdView.play() starts it again from PLAY.
     */
    void replay() {
        finished = false;
        if (prepared) {
            mediaPlayer.seekTo(0);
        }
        if (null != listener) {
            listener.onBuffering();
        }
    }

    boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    boolean isFinished() {
        return finished;
    }

    /**
     * The position in milliseconds.
     */
    int getPlayTime() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    void setMuted(boolean muted) {
        if (null != mediaPlayer) {
            // Sets both channels to 0 or 1; unlike most methods this works before preparation.
            mediaPlayer.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    void onResize() {
        updateSize();
    }

    /**
     * Fits the video into the config size, keeping its aspect ratio.
     */
    void updateSize() {
        int width = config.getWidth();
        int height = config.getHeight();
        // Before preparation, or for a file with no video size, the surface takes the whole config
        // size.
        if (prepared && mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0) {
            Point size = ViewUtils.fitSize(width, height, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            width = size.x;
            height = size.y;
        }
        surfaceView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    void destroy() {
        // Drops pending ticks and a posted error before release, so neither runs against a
        // released player.
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        listener = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (null != mediaPlayer) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (null != mediaPlayer) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        updateSize();
        if (null != listener) {
            listener.onPrepared();
            // Initial buffering is done.
            listener.onBuffering();
        }
        // A start() made before preparation runs here; the pending flag is cleared either way.
        if (startPending && !isPlaying()) {
            start();
        }
        startPending = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stays true until replay(); PauseWhenHiddenTask and PlayWhenVisibleTask read it to leave
        // a completed video alone.
        finished = true;
        handler.removeCallbacks(tick);
        if (null != listener) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(tick);
        if (null != listener) {
            listener.onPlayerError();
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the end of a buffering stall is reported, through the same onBuffering used after
        // preparation and replay.
        if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what && null != listener) {
            listener.onBuffering();
        }
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (null != listener) {
            listener.onSeekComplete(mp.getCurrentPosition() / 1000);
        }
    }
}
