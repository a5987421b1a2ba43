/*
 * Stateless callbacks; none of them carries data, so a load outcome does not say which placement
 * it concerns.
 */
package ad.feed.listener;

/** Told of app foreground/background changes and of each placement load's outcome. */
public interface AdObserver {
    void onAppForeground();

    void onAppBackground();

    void onLoadReady();

    void onLoadFailed();
}
