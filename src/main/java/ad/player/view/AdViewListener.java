/*
 * Callbacks that VideoAdView sends as playback starts, pauses, finishes or closes, and on clicks
 * and failures.
 */
package ad.player.view;

import ad.player.view.VideoAdView.ClickType;
import ad.player.view.VideoAdView.ErrorType;

public interface AdViewListener {
	void onStart();
	void onPause();
	void onResume();
	void onSkip();
	/**
	 * done is true from a normal finish and false when start() jumps a closable ad straight to its
	 * end card.
	 */
	void onFinish(boolean done);
	/**
	 * done is true only when the view closes from the FINISH state.
	 */
	void onClose(boolean done);
	void onReplay();
	void onChangedPlayTime(int duration, int playTime);
	void onPrepared();
	void onClicked(ClickType type);
	void onFailure(ErrorType type, String errorMessage);
	void onSoundChange(boolean muted);
}
