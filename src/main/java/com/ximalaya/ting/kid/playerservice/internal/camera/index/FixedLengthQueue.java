/*
 * Keeps at most capacity elements by evicting from the opposite end when an insert finds the queue
 * full.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.index;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FixedLengthQueue<E> {

    private LinkedList<E> queue = new LinkedList<>();
    private int capacity;

    public FixedLengthQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Copies the other queue's element references, so later inserts into either queue do not
     * affect the other.
     */
    public FixedLengthQueue(FixedLengthQueue<E> another) {
        capacity = another.capacity;
        queue.addAll(another.queue);
    }

    /**
     * Returns the element evicted from the tail, or null when nothing was evicted; evicting a
     * stored null also returns null.
     */
    public E addFirst(E e) {
        E ret = null;
        if (queue.size() == capacity) {
            ret = queue.pollLast();
        }
        queue.offerFirst(e);
        return ret;
    }

    public E addLast(E e) {
        E ret = null;
        if (queue.size() == capacity) {
            ret = queue.pollFirst();
        }
        queue.offerLast(e);
        return ret;
    }

    public E get(int i) {
        return queue.get(i);
    }

    public List<E> toList() {
        return new ArrayList<>(queue);
    }

    public int size() {
        return queue.size();
    }

    @Override
    public String toString() {
        return "FixedLengthQueue{" +
            "queue=" + queue +
            '}';
    }
}
