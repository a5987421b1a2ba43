/*
 * Turns placement loader state changes into AdManager calls: any state other than NONE and ERROR
 * counts as ready and calls onLoadReady, while NONE and ERROR call onLoadFailed.
 */
package ad.feed;

final class ManagerStateListener implements PlacementLoader.Status.StateListener {
        final AdManager manager;

        ManagerStateListener(AdManager manager) {
            this.manager = manager;
        }

        @Override
        public void onStateChanged(PlacementLoader.Status.State state) {
            if (state != PlacementLoader.Status.State.NONE && state != PlacementLoader.Status.State.ERROR) {
                this.manager.onLoadReady();
            } else {
                this.manager.onLoadFailed();
            }
        }
    }
