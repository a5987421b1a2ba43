/*
 * Splits taps into single and double clicks by the time since the previous tap, which subclasses
 * handle in onSingleClick and, if they choose, onDoubleClick.
 */
package ad.player.view;

import android.view.View;

abstract class DoubleClickListener implements View.OnClickListener {
    private static final long MAX_DOUBLE_CLICK_DURATION = 300L;

    private long lastClickTime = 0L;

    @Override
    public void onClick(View view) {
        long clickTime = System.currentTimeMillis();
        // For example, taps at 1000 ms and 1250 ms are 250 ms apart, below 300, so the second is a
        // double click; the very first tap compares against 0 and is always single.
        if (clickTime - lastClickTime < MAX_DOUBLE_CLICK_DURATION) {
            onDoubleClick(view);
        } else {
            onSingleClick(view);
        }

        // Updated on every tap, double clicks included, so a rapid run of taps at 200 ms intervals
        // yields one single click followed only by double clicks.
        lastClickTime = clickTime;
    }

    public abstract void onSingleClick(View view);

    /**
     * Empty by default, so a subclass that does not override it drops fast repeat taps.
     */
    public void onDoubleClick(View view) { }
}
