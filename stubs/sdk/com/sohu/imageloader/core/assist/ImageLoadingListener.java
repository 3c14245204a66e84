/*
 * Stand-in for the image loading listener of the app's renamed fork of Universal Image Loader
 * (com.sohu.imageloader, listeners in core.assist as in the 1.8 layout). The loader calls it on
 * the main thread when an image has been loaded and shown.
 */
package com.sohu.imageloader.core.assist;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}
