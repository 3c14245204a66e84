/*
 * Stand-in for the empty listener adapter of the app's renamed fork of Universal Image Loader
 * (com.sohu.imageloader).
 */
package com.sohu.imageloader.core.assist;

import android.graphics.Bitmap;
import android.view.View;

public class SimpleImageLoadingListener implements ImageLoadingListener {

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }
}
