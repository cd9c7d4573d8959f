/*
 * An LruCache of bitmaps keyed by string whose entries are sized in bytes, so maxSize is a byte
 * budget. Sizing and removal go through hooks that subclasses can override.
 */
package com.lorbetor.xiyangjing.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {
    final BitmapCache loader;

    BitmapLruCache(BitmapCache cacheHelper, int maxSize) {
        super(maxSize);
        loader = cacheHelper;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        notifyEntryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return measureSize(key, value);
    }

    /**
     * Each entry weighs its bitmap's byte count; for example, a 100x100 ARGB_8888 bitmap counts as
     * 40000.
     */
    protected int measureSize(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    protected void notifyEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }
}
