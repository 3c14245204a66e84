/*
 * Stand-in for the image loader of the app's renamed fork of Universal Image Loader
 * (com.sohu.imageloader). It hands on to universal-image-loader 1.9.5
 * (com.nostra13.universalimageloader), which loads, caches and shows the images. The fork's own
 * members are kept: init with a second Context argument, and a bitmap cache addressed by a string
 * key (getCacheImage/putCacheImage) that shares the library's memory cache, so getCacheImage(uri)
 * also finds what displayImage(uri, ...) cached.
 */
package com.sohu.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sohu.imageloader.core.assist.ImageLoadingListener;

public class ImageLoader {

    private static volatile ImageLoader sInstance;

    private final com.nostra13.universalimageloader.core.ImageLoader mDelegate =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Every screen calls this in onCreate; only the first call configures the loader.
     */
    public synchronized void init(ImageLoaderConfiguration configuration, Context context) {
        if (!mDelegate.isInited()) {
            mDelegate.init(configuration.mDelegate);
        }
    }

    public void displayImage(String uri, ImageView imageView) {
        mDelegate.displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        mDelegate.displayImage(uri, imageView, toLibraryOptions(options));
    }

    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        mDelegate.displayImage(uri, imageView, toLibraryListener(listener));
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
            ImageLoadingListener listener) {
        mDelegate.displayImage(uri, imageView, toLibraryOptions(options), toLibraryListener(listener));
    }

    /**
     * The bitmap kept in memory under key, whatever size it was loaded for; null when there is
     * none.
     */
    public Bitmap getCacheImage(String key, ImageView imageView) {
        if (key == null || !mDelegate.isInited()) {
            return null;
        }
        MemoryCache memoryCache = mDelegate.getMemoryCache();
        String prefix = key + "_";
        for (String cacheKey : memoryCache.keys()) {
            // The library's keys are "uri_WIDTHxHEIGHT".
            if (cacheKey.startsWith(prefix)
                    && cacheKey.substring(prefix.length()).matches("\\d+x\\d+")) {
                Bitmap bitmap = memoryCache.get(cacheKey);
                if (bitmap != null && !bitmap.isRecycled()) {
                    return bitmap;
                }
            }
        }
        return null;
    }

    /**
     * Keeps bitmap in memory under key, for getCacheImage. The memory cache may drop it later.
     */
    public void putCacheImage(String key, Bitmap bitmap, ImageView imageView) {
        if (key == null || bitmap == null || !mDelegate.isInited()) {
            return;
        }
        mDelegate.getMemoryCache().put(MemoryCacheUtils.generateKey(key, new ImageSize(0, 0)), bitmap);
    }

    private static com.nostra13.universalimageloader.core.DisplayImageOptions toLibraryOptions(
            DisplayImageOptions options) {
        return options == null ? null : options.toLibraryOptions();
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener toLibraryListener(
            final ImageLoadingListener listener) {
        if (listener == null) {
            return null;
        }
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }
        };
    }
}
