/*
 * Keeps decoded bitmaps in memory in byte-sized LRU caches. A static 1 MiB cache sits behind get
 * and put, and a separate 5 MiB cache holds short-video textures. ImageCache measures each bitmap
 * by its byte size, so eviction follows memory use rather than entry count.
 */
package me.torrenor.mobilecg.net.image;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class ImageMemoryCache {
    private static final LruCache<String, Bitmap> cache;

    static {
        // 1024*1024 is 1,048,576 bytes. A 1000x1000 bitmap at 4 bytes per pixel (4,000,000 bytes)
        // exceeds this budget and is evicted as soon as it is put.
        int maxSize = getLurCacheSize();
        cache = new ImageCache(maxSize);
    }

    public static final ImageCache shortVideoTextureCache = new ImageCache(5*1024*1024);


    static int getLurCacheSize() {
        return 1024*1024;
    }

    public static Bitmap get(String key) {
        return cache.get(key);
    }

    public static void put(String key, Bitmap value) {
        // Null bitmaps are skipped because LruCache rejects null values.
        if (value != null) {
            cache.put(key, value);
        }
    }

    /**
     * This is an instance method, but it empties the static cache shared by all callers.
     */
    public void clear() {
        cache.evictAll();
    }

    public static LruCache<String, Bitmap> getCache() {
        return cache;
    }

    public static class ImageCache extends LruCache<String, Bitmap> {

        public ImageCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return value.getAllocationByteCount();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                return value.getByteCount();
            }

            // The fallback counts 4 bytes per pixel, so a 100x50 bitmap counts as 20,000.
            return value.getWidth() * 4 * value.getHeight();
        }
    }
}
