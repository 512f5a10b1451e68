/*
 * A FIFO that trims from the head after each add. add is synchronized, so concurrent adds keep the
 * size bound.
 */
package com.ximalaya.ting.android.xmtrace.util;

import java.util.LinkedList;

/**
 * 固定容量的队列: 超出容量时丢弃最早的元素
 */
public class BoundedQueue<T> {

    private final int capacity;

    private final LinkedList<T> items = new LinkedList<>();

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(T item) {
        items.addLast(item);
        // With capacity 10, an eleventh add removes the first item, leaving 10.
        while (items.size() > capacity) {
            items.removeFirst();
        }
    }
}
