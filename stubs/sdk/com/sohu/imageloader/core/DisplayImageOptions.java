/*
 * Stand-in for the display options of the app's renamed fork of Universal Image Loader
 * (com.sohu.imageloader). The options are kept as universal-image-loader 1.9.5 options. The fork
 * exposes the image shown while loading as the public, writable field imageResOnLoading; callers
 * set it right before a displayImage call, so the loader reads it at call time.
 */
package com.sohu.imageloader.core;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

public final class DisplayImageOptions {

    /**
     * Drawable resource shown while an image loads; 0 shows none.
     */
    public int imageResOnLoading;

    private final com.nostra13.universalimageloader.core.DisplayImageOptions mDelegate;
    private final Map<Integer, com.nostra13.universalimageloader.core.DisplayImageOptions> mByLoadingRes =
            new HashMap<Integer, com.nostra13.universalimageloader.core.DisplayImageOptions>();

    private DisplayImageOptions(Builder builder) {
        imageResOnLoading = builder.mImageResOnLoading;
        mDelegate = builder.mDelegate.build();
        mByLoadingRes.put(imageResOnLoading, mDelegate);
    }

    /**
     * The library options for the current value of imageResOnLoading.
     */
    synchronized com.nostra13.universalimageloader.core.DisplayImageOptions toLibraryOptions() {
        Integer res = Integer.valueOf(imageResOnLoading);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = mByLoadingRes.get(res);
        if (options == null) {
            options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .cloneFrom(mDelegate).showImageOnLoading(imageResOnLoading).build();
            mByLoadingRes.put(res, options);
        }
        return options;
    }

    public static class Builder {

        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder mDelegate =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        private int mImageResOnLoading;

        public Builder() {
        }

        /**
         * Image shown while loading.
         */
        public Builder showStubImage(int imageRes) {
            mImageResOnLoading = imageRes;
            mDelegate.showImageOnLoading(imageRes);
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            mDelegate.showImageForEmptyUri(imageRes);
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            mDelegate.cacheInMemory(cacheInMemory);
            return this;
        }

        public Builder cacheOnDisc(boolean cacheOnDisc) {
            mDelegate.cacheOnDisk(cacheOnDisc);
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            mDelegate.displayer(displayer);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
