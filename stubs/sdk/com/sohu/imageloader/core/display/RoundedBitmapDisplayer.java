/*
 * Stand-in for the rounded-corner displayer of the app's renamed fork of Universal Image Loader
 * (com.sohu.imageloader): universal-image-loader 1.9.5's RoundedBitmapDisplayer (radius in px).
 */
package com.sohu.imageloader.core.display;

public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
