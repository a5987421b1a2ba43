/*
 * Exposes MovieAdView to apps: resize and play pass straight to the superclass, while destroy
 * calls releaseResources instead of the superclass destroy.
 */
package com.glossomads.sdk;

import android.app.Activity;

import ad.movie.MovieAdView;

/**
 * The feed ad view an app places in its layout.
 */
public class NativeAdView extends MovieAdView {

    public NativeAdView(Activity activity, int width, int height) {
        super(activity, width, height);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void play() {
        super.play();
    }

    @Override
    public void destroy() {
        releaseResources();
    }
}
