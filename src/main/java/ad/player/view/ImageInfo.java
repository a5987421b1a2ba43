/*
 * Set once in the constructor: the privacy image card's bitmap and name, and the play time at
 * which VideoAdView reveals it.
 */
package ad.player.view;

import android.graphics.Bitmap;

public class ImageInfo {

	private Bitmap image;
	private String name;
	private int delay;

	public ImageInfo(String name, Bitmap image, int delay) {
		this.image = image;
		this.name = name;
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

}
