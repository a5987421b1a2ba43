/*
 * Forwards the manager's close request to SugarAdView.skip, which acts only on a started
 * full-screen ad.
 */
package ad.movie;

import ad.feed.SugarAdManager;

class SugarAdViewManagerListener implements SugarAdManager.AdViewCallback {

    final SugarAdView sugarView;

    SugarAdViewManagerListener(SugarAdView sugarView) {
        this.sugarView = sugarView;
    }

    @Override
    public void onRequestClose() {
        sugarView.skip();
    }
}
