/*
 * Stand-in for the image loader configuration of the app's renamed fork of Universal Image Loader
 * (com.sohu.imageloader). It wraps the configuration of universal-image-loader 1.9.5
 * (com.nostra13.universalimageloader), which does the loading and caching.
 */
package com.sohu.imageloader.core;

import android.content.Context;

public final class ImageLoaderConfiguration {

    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration mDelegate;

    private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration delegate) {
        mDelegate = delegate;
    }

    /**
     * The library's default configuration: memory and disk caches sized for the device.
     */
    public static ImageLoaderConfiguration createDefault(Context context) {
        return new ImageLoaderConfiguration(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
    }
}
