package com.ximalaya.ting.kid.baseutils.cache;

/**
 * androidx LruCache that can also be emptied with clear().
 */
public class LruCache<K, V> extends androidx.collection.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }

    public final void clear() {
        evictAll();
    }
}
