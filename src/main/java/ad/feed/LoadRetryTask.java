/*
 * Runs the single delayed retry of FeedLoader.prepare and reports the result, sending the stored
 * lastError to the listener on failure.
 */
package ad.feed;

class LoadRetryTask implements Runnable {
    final FeedLoader loader;

    LoadRetryTask(FeedLoader loader) {
        this.loader = loader;
    }


    @Override
    public void run() {
        if (loader.prepare()) {
            loader.notifyLoaded();
        } else {
            loader.notifyError(loader.lastError);
        }
    }
}
