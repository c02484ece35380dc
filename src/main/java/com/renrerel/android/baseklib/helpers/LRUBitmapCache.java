package com.renrerel.android.baseklib.helpers;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache of the Volley image loader, sized to an eighth of the memory of the app.
 */
public class LRUBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LRUBitmapCache() {
        this(getDefaultLruCacheSize());
    }

    /**
     * The limit is in kilobytes, the same unit sizeOf returns; both must change together.
     */
    public LRUBitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    /**
     * @return cache size in kilobytes
     */
    public static int getDefaultLruCacheSize() {
        // E.g. a 256 MB heap limit is 262144 KB, giving a cache of 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Integer division rounds down: a 100x100 ARGB_8888 bitmap has 400 row bytes, 40000 bytes,
        // so it counts as 39; bitmaps under 1 KB count as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
