/*
 * Stand-in for the list scroll listener of the app's renamed fork of Universal Image Loader
 * (com.sohu.imageloader): it is universal-image-loader 1.9.5's PauseOnScrollListener, which pauses
 * the loader while a list scrolls or flings, on the loader that the fork's ImageLoader hands on to.
 */
package com.sohu.imageloader.core.assist;

import com.sohu.imageloader.core.ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

    public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        super(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
    }
}
