/*
 * Forwards end-card events to the owning VideoAdView: readiness closes the player, dismissal
 * replays the ad, resolved URLs become click notifications and load failures become failure
 * reports.
 */
package ad.player.view;

import ad.player.util.DisplayUtils;

class EndCardListener implements AdCardView.Listener {

    final VideoAdView player;

    EndCardListener(VideoAdView player) {
        this.player = player;
    }

    @Override
    public void onReady() {
        player.close();
    }

    @Override
    public void onUrlResolved(String url) {
        // A null URL or a card that cannot load gives END_CARD; otherwise the click is tagged
        // END_CARD_LOAD.
        if (url == null || !player.endCard.isLoadable()) {
            player.notifyClick(VideoAdView.ClickType.END_CARD);
        } else {
            player.notifyClick(VideoAdView.ClickType.END_CARD_LOAD);
        }
    }

    @Override
    public void onLoadFailed(String url, boolean isCardBlock) {
        // Card-block failures are never reported; with network the error is END_CARD_INVALID_URL,
        // without it END_CARD_LOAD_ERROR.
        if (player.listener != null && !isCardBlock) {
            if (DisplayUtils.isNetworkAvailable(player.context)) {
                player.listener.onFailure(VideoAdView.ErrorType.END_CARD_INVALID_URL, url);
            } else {
                player.listener.onFailure(VideoAdView.ErrorType.END_CARD_LOAD_ERROR, url);
            }
        }
    }

    @Override
    public void onDismiss() {
        player.replay();
    }
}
