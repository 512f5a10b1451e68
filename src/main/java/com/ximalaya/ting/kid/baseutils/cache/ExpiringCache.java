/*
 * Wraps an androidx LruCache so that each value carries an absolute expiry time set when it is
 * stored, and reads treat expired values as misses. Expired entries are not purged on their own.
 * They stay in the LRU and count toward its size until they are evicted, replaced or removed. The
 * inner LruCache calls the overridable hooks sizeOf and onEntryRemoved with the Entry wrapper
 * already stripped.
 */
package com.ximalaya.ting.kid.baseutils.cache;

import androidx.collection.LruCache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 允许指定缓存项过期时长的缓存类, 已过期的缓存项不会被返回.
 */
public class ExpiringCache<K, V> {

    private LruCache<K, Entry<V>> cache;

    private long defaultTtl;

    /**
     * @param maxSize 缓存项的数量
     * @param defaultTtl 默认的ttl, 若{@link #putWithTtl}时没指定, 则使用该值
     */
    public ExpiringCache(int maxSize, long defaultTtl) {
        // The anonymous subclass forwards sizing and removal callbacks to this class's hooks, so
        // subclasses only ever see plain V values.
        cache = new LruCache<K, Entry<V>>(maxSize) {
            @Override
            protected int sizeOf(K key, Entry<V> value) {
                return ExpiringCache.this.sizeOf(key, value.value);
            }

            @Override
            protected void entryRemoved(boolean evicted, K key, Entry<V> oldValue, Entry<V> newValue) {
                if (key == null) {
                    return;
                }
                V v = null, nv = null;
                if (oldValue != null) {
                    v = oldValue.value;
                }
                if (newValue != null) {
                    nv = newValue.value;
                }
                // newValue is non-null only when a put replaced the key; evictions and removals
                // pass null.
                ExpiringCache.this.onEntryRemoved(evicted, key, v, nv);
            }
        };
        this.defaultTtl = defaultTtl;
    }

    private boolean isExpired(Entry<V> entry) {
        // A miss counts as expired, so get needs one check. The comparison is <=, so an entry
        // stored at 1000 with ttl 500 is already gone at 1500.
        return entry == null || entry.expireTime <= System.currentTimeMillis();
    }

    public final void evictAll() {
        // A target of -1 is below any size, so LruCache evicts every entry and reports each one
        // through onEntryRemoved with evicted true.
        cache.trimToSize(-1);
    }

    /**
     * 获取指定key对应值
     *
     * @return 如果在缓存中获取到该值，并且该值未过期则返回该值；否则返回null
     */
    public V get(K key) {
        Entry<V> entry = cache.get(key);
        return (isExpired(entry)) ? null : entry.value;
    }

    public V put(K key, V value) {
        return putWithTtl(key, value, defaultTtl);
    }

    public V putWithTtl(K key, V value, long ttl) {
        // A ttl of 0 or less makes the entry expired at once, and a ttl large enough to overflow
        // long wraps negative with the same effect.
        Entry<V> oldEntry = cache.put(key, new Entry<>(System.currentTimeMillis() + ttl, value));
        // The previous value is returned even if it had already expired.
        return oldEntry == null ? null : oldEntry.value;
    }

    public V remove(K key) {
        Entry<V> entry = cache.remove(key);
        return entry == null ? null : entry.value;
    }

    /**
     * 写入新值时，Key对应的占位大小（1是占1个）
     */
    protected int sizeOf(K key, V value) {
        // The default cost of 1 makes maxSize a count of entries. An override must return an
        // unchanging, non-negative cost for a stored entry, as LruCache requires.
        return 1;
    }

    public void trimToSize(int size) {
        // Sets a new maximum that also caps later puts, evicting least recently used entries until
        // the total fits.
        cache.resize(size);
    }

    public Map<K, V> snapshot() {
        Map<K, Entry<V>> snapshot = cache.snapshot();
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, Entry<V>> item : snapshot.entrySet()) {
            // Expired entries are included, in LruCache snapshot order, least recently used first.
            result.put(item.getKey(), item.getValue().value);
        }
        return result;
    }

    protected void onEntryRemoved(boolean evicted, K key, V oldValue, V newValue) { }

    @Override
    public String toString() {
        return cache.toString();
    }

    private static class Entry<V> {
        public long expireTime;
        public V value;

        public Entry(long expireTime, V value) {
            this.expireTime = expireTime;
            this.value = value;
        }
    }
}
