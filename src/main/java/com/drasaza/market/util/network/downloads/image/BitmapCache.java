package com.drasaza.market.util.network.downloads.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.drasaza.market.util.toast.ToastUtil;

/**
 * Cache of {@link Bitmap} objects.
 * 
 * The Class BitmapCache.
 *
 * @param <Key> the generic type
 */
public class BitmapCache<Key>
{
    
    /** The backing LRU cache. */
    private LruCache<Key, Bitmap> cache;

    /**
     * Instantiates a new bitmap cache.
     *
     * @param context the context
     */
    public BitmapCache(Context context)
    {
        // Capacity in bytes: twice the screen's pixel count.
        int size = ToastUtil.getScreenWidth(context) * ToastUtil.getScreenHeight(context) * 2;

        // Capacity and sizeOf are both in bytes. A 1080x1920 screen gives 4,147,200 bytes, half of
        // one full-screen ARGB_8888 bitmap (8,294,400). A bitmap larger than the capacity is
        // evicted as soon as it is put.
        cache = new LruCache<Key, Bitmap>(size) {
            /**
             * Measures item size in bytes.
             *
             * @param key the key
             * @param bitmap the bitmap
             * @return the int
             */
            @Override
            protected int sizeOf(final Key key, final Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            /**
             * Bitmap size.
             *
             * @param key the key
             * @param bitmap the bitmap
             * @return the int
             */
            protected int bitmapSize(final Key key, final Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

        };
    }

    /**
     * Returns a {@link Bitmap} for the specified key.
     *
     * @param key the key
     * @return the bitmap
     */
    public Bitmap get(final Key key) {
        return cache.get(key);
    }

    /**
     * Puts a {@link Bitmap} into the cache.
     *
     * @param key the key
     * @param bitmap the bitmap
     */
    public void put(final Key key, final Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap remove(final Key key){
        return cache.remove(key);
    }

    /**
     * snapshot() copies the whole map on each call. An entry seen here can still be evicted before
     * the following get, which then returns null.
     */
    public boolean contains(final Key key) {
        boolean flag = false;
        if(cache.snapshot().containsKey(key)){
            flag = true;
        }
        return flag;
    }
}
