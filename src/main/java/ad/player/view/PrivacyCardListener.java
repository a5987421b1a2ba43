/*
 * Forwards privacy-card events to the owning VideoAdView: readiness hides the card, resolved URLs
 * become click notifications, and load failures become failure reports. Dismissal is ignored.
 */
package ad.player.view;

import ad.player.util.DisplayUtils;

class PrivacyCardListener implements AdCardView.Listener {

    final VideoAdView player;

    PrivacyCardListener(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void onReady() {
        player.hidePrivacyCard();
    }

    @Override
    public void onUrlResolved(String url) {
        // A null URL or a card that cannot load gives PRIVACY_CARD; otherwise the click is tagged
        // PRIVACY_CARD_LOAD.
        if (url == null || !player.privacyCard.isLoadable()) {
            player.notifyClick(VideoAdView.ClickType.PRIVACY_CARD);
        } else {
            player.notifyClick(VideoAdView.ClickType.PRIVACY_CARD_LOAD);
        }
    }

    @Override
    public void onLoadFailed(String url, boolean isCardBlock) {
        // Card-block failures are never reported; with network the error is
        // PRIVACY_CARD_INVALID_URL, without it PRIVACY_CARD_LOAD_ERROR.
        if (player.listener != null && !isCardBlock) {
            if (DisplayUtils.isNetworkAvailable(player.context)) {
                player.listener.onFailure(VideoAdView.ErrorType.PRIVACY_CARD_INVALID_URL, url);
            } else {
                player.listener.onFailure(VideoAdView.ErrorType.PRIVACY_CARD_LOAD_ERROR, url);
            }
        }
    }

    @Override
    public void onDismiss() {
    }
}
