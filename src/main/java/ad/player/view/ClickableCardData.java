/*
 * Settings for the clickable banner and card: target URL, optional HTML, a delay before reveal and
 * a screen position given as an index into Position.
 */
package ad.player.view;

import ad.player.util.DisplayUtils;

public class ClickableCardData {

	public static enum Position {
		UNDEFINED,
		RIGHT_BOTTOM,
		LEFT_BOTTOM,
		LEFT_TOP,
		RIGHT_TOP,
		FULL_SCREEN,
	}

	private String url;
	private String html;
	private int delay;
	private Position position;

	/**
	 * Only the Position lookup can throw here. Then position falls back to RIGHT_BOTTOM; url and
	 * html are already set, but delay stays 0. Index 5 gives FULL_SCREEN; -1 gives RIGHT_BOTTOM
	 * with delay 0.
	 */
	public ClickableCardData(String url, String html, int position, int delay) {
		try {
			this.url = url;
			this.html = html;
			this.position = Position.values()[position];
			this.delay = delay;
		} catch (Exception e) {
			this.position = Position.RIGHT_BOTTOM;
		}
	}

	protected boolean isFullScreen() {
		return Position.FULL_SCREEN == position;
	}

	/**
	 * VideoAdView builds and shows the banner only when this holds, so a negative delay turns both
	 * off.
	 */
	protected boolean isValid() {
		return (this.delay >= 0) && (DisplayUtils.isNotEmpty(url));
	}

	public int getDelay() {
		return delay;
	}

	public Position getPosition() {
		return position;
	}

	public String getHtml() {
		return html;
	}

	public String getUrl() {
		return url;
	}

}
