/*
 * Holds the video file and its close-button settings. Integer type and position codes become enum
 * values by index, with fallbacks, while delay and skippable drive VideoAdView's close button and
 * skip.
 */
package ad.player.view;

import java.io.File;

public class VideoInfo {

	public static enum VideoType {
		UNDEFINED,
		TYPE1,
		TYPE2,
	}

	public static enum Position {
		UNDEFINED,
		RIGHT_BOTTOM,
		LEFT_BOTTOM,
		LEFT_TOP,
		RIGHT_TOP,
	}

	private int delay;
	private Position position;
	private VideoType type;
	private File file;
	private boolean skippable;

	/**
	 * Each code indexes values() in its own try, so an out-of-range index only resets that field:
	 * type 3 becomes UNDEFINED and position 9 RIGHT_BOTTOM, while the other still converts.
	 */
	public VideoInfo(File file, int type, int position, int delay, boolean skippable) {
		this.file = file;

		try {
			this.type = VideoType.values()[type];
		} catch (Exception e) {
			this.type = VideoType.UNDEFINED;
		}

		try {
			this.position = Position.values()[position];
		} catch (Exception e) {
			this.position = Position.RIGHT_BOTTOM;
		}

		this.delay = delay;
		this.skippable = skippable;
	}

	public int getDelay() {
		return delay;
	}

	public Position getPosition() {
		return position;
	}

	public File getFile() {
		return file;
	}

	public VideoType getType() {
		return type;
	}

	/**
	 * A negative delay means no close button; 0 shows it at once.
	 */
	public boolean hasDelay() {
		return delay >= 0;
	}

	public boolean isSkippable() {
		return skippable;
	}

}
