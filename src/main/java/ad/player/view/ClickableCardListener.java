/*
 * Forwards clickable-card events to the VideoAdView that owns the card: readiness hides the card,
 * resolved URLs become click notifications, and load failures are turned into player failure
 * reports. Dismissal is ignored.
 */
package ad.player.view;

import ad.player.util.DisplayUtils;

class ClickableCardListener implements AdCardView.Listener {

    final VideoAdView player;

    ClickableCardListener(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void onReady() {
        player.hideClickableCard();
    }

    @Override
    public void onUrlResolved(String url) {
        // A null URL or a card that cannot load gives a plain CLICKABLE_CARD click; otherwise the
        // click is tagged CLICKABLE_CARD_LOAD.
        if (url == null || !player.clickableCard.isLoadable()) {
            player.notifyClick(VideoAdView.ClickType.CLICKABLE_CARD);
        } else {
            player.notifyClick(VideoAdView.ClickType.CLICKABLE_CARD_LOAD);
        }
    }

    @Override
    public void onLoadFailed(String url, boolean isCardBlock) {
        // Failures flagged as card blocks are never reported; otherwise a working network means
        // the URL itself was bad, and no network means the load could not run.
        if (player.listener != null && !isCardBlock) {
            if (DisplayUtils.isNetworkAvailable(player.context)) {
                player.listener.onFailure(VideoAdView.ErrorType.CLICKABLE_CARD_INVALID_URL, url);
            } else {
                player.listener.onFailure(VideoAdView.ErrorType.CLICKABLE_CARD_LOAD_ERROR, url);
            }
        }
    }

    @Override
    public void onDismiss() {
    }
}
