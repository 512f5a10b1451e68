/*
 * Keeps an immutable singly linked list in which each node holds one value, a link to the rest,
 * and the count of nodes from itself to the end, with one shared empty node closing every list.
 * Prepending allocates one node that shares the old list as its tail, and removal rebuilds only
 * the nodes ahead of the removed one. get and iterator both find their start through nodeAt, then
 * follow tail links until the size-zero node.
 */
package kotlin.immutable.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Simple single linked list implementation.
 */
final class ImmutableList<E> implements Iterable<E> {

    /**
     * Single shared terminator; the unchecked cast in empty() works because this node holds no
     * value of any type E.
     */
    private static final ImmutableList<Object> EMPTY = new ImmutableList<>();

    @SuppressWarnings("unchecked")
    public static <E> ImmutableList<E> empty() {
        return (ImmutableList<E>) EMPTY;
    }


    final E value;

    final ImmutableList<E> tail;

    /**
     * Counts nodes from here to the end, so the empty node has 0 and size() needs no walk.
     */
    private final int size;

    private ImmutableList() {
        size = 0;
        value = null;
        tail = null;
    }

    private ImmutableList(E value, ImmutableList<E> tail) {
        this.value = value;
        this.tail = tail;
        // Needs a non-null tail; every chain ends at EMPTY with size 0, so a one-element list has
        // size 1.
        this.size = tail.size + 1;
    }

    private Iterator<E> iteratorFrom(final int pos) {
        return new ImmutableListIterator<>(nodeAt(pos));
    }

    private static class ImmutableListIterator<E> implements Iterator<E> {

        private ImmutableList<E> current;

        public ImmutableListIterator(ImmutableList<E> start) {
            current = start;
        }

        @Override
        public boolean hasNext() {
            // The size-zero node marks the end, so iteration stops before returning the empty
            // node's null value.
            return current.size > 0;
        }

        @Override
        public E next() {
            E res = current.value;
            current = current.tail;
            return res;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns this when no node matches, which lets each caller detect that nothing was removed by
     * identity and keep its own node. Example: removing b from [a, b, c] returns [c] at the b
     * node, so the a node is rebuilt over [c] and the c node is shared.
     */
    private ImmutableList<E> removeValue(Object value) {
        if (size == 0) {
            return this;
        } else {
            if (this.value == null ? value == null : this.value.equals(value)) {
                return tail;
            } else {
                ImmutableList<E> newTail = tail.removeValue(value);
                if (newTail == tail) {
                    return this;
                } else {
                    return new ImmutableList<>(this.value, newTail);
                }
            }
        }
    }

    private ImmutableList<E> nodeAt(int pos) {
        // pos equal to size is allowed and yields the empty end node, whose iterator is already
        // exhausted.
        if (pos < 0 || pos > size) {
            throw new IndexOutOfBoundsException();
        } else {
            if (pos == 0) {
                return this;
            } else {
                return tail.nodeAt(pos - 1);
            }
        }
    }

    public ImmutableList<E> removeAt(int pos) {
        // Finds the value at pos, then removes the first node whose value equals it, by equals or
        // both being null.
        Object val = get(pos);
        return removeValue(val);
    }

    public E get(int pos) {
        if (pos < 0 || pos >= size) {
            throw new IndexOutOfBoundsException();
        } else {
            try {
                return iteratorFrom(pos).next();
            } catch (NoSuchElementException ex) {
                throw new IndexOutOfBoundsException("Index: " + pos);
            }
        }
    }

    @Override
    public Iterator<E> iterator() {
        return iteratorFrom(0);
    }

    public ImmutableList<E> prepend(E value) {
        return new ImmutableList<>(value, this);
    }

    public int size() {
        return size;
    }
}
