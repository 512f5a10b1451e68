package com.ximalaya.ting.httpclient;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * a thread safe set which support foreach safely
 */
public class ConcurrentSet<E> extends AbstractSet<E> implements Set<E> {
    /**
     * Elements are the map keys and every value is PRESENT, so put returning null means the
     * element was new. ConcurrentHashMap rejects null elements.
     */
    private ConcurrentHashMap<E, Object> map;
    private static final Object PRESENT = new Object();

    /**
     * Constructs a new, empty set; the backing {@code ConcurrentHashMap}
     * instance has default initial capacity (16) and load factor (0.75).
     */
    public ConcurrentSet() {
        map = new ConcurrentHashMap<>();
    }

    /**
     * Creates a new set and adds the specified collection.
     *
     * @param collection
     *            the collection to add.
     */
    public ConcurrentSet(final Collection<? extends E> collection) {
        // use default load factor
        map = new ConcurrentHashMap<>(Math.max(
                (int) (collection.size() / .75f) + 1, 16));
        // The capacity keeps the map under its load factor. For example, 30 elements give 30 /
        // 0.75 + 1 = 41 slots, and the minimum is 16.
        addAll(collection);
    }

    @Override
    public ConcurrentSet<E> clone() {
        // Makes a new set with its own map holding the current elements, so later changes to one
        // set do not affect the other.
        return new ConcurrentSet<E>(this);
    }

    @Override
    public boolean add(E object) {
        return map.put(object, PRESENT) == null;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean contains(final Object object) {
        return map.containsKey(object);
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        // The key iterator is weakly consistent. It never throws ConcurrentModificationException,
        // and it may or may not show changes made during iteration.
        return ((AbstractMap<E, Object>) map).keySet().iterator();
    }

    @Override
    public boolean remove(final Object object) {
        return map.remove(object) != null;
    }

    @Override
    public int size() {
        return map.size();
    }
}
