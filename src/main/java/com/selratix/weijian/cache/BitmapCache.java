/*
 * LRU bitmap cache whose capacity, half the heap limit, and each entry's size are both counted in
 * kilobytes.
 */
package com.selratix.weijian.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache<K> extends LruCache<K, Bitmap> {
	
	private static final int KILO = 1024;
	private static final int MEMORY_FACTOR = KILO * 2;
	
	public BitmapCache() {
		super((int)(Runtime.getRuntime().maxMemory() / MEMORY_FACTOR));
	}

    @Override
    protected int sizeOf(K key, Bitmap value) {
        return value.getRowBytes() * value.getHeight() / KILO;
    }
    
    /**
     * Puts only when the key is absent, keeping any existing bitmap; the lookup also marks that
     * entry most recently used.
     */
    public void addBitmapToMemoryCache(K key, Bitmap bitmap) {
        if (getBitmapFromMenCache(key) == null) {
            put(key, bitmap);
        }
    }
    
    public Bitmap getBitmapFromMenCache(K key) {
        return get(key);
    }

}
