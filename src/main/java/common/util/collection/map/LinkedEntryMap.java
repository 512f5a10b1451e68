/*
 * An insertion-ordered map kept as a doubly linked list of nodes whose key and value never change.
 * put keeps the first value stored for a key, and lookup walks the list from head unless a
 * subclass overrides findNode. Each iterator handed out is recorded in a weak map. remove notifies
 * every recorded iterator before unlinking the node, so iterations in progress can step past it.
 */
package common.util.collection.map;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedEntryMap<K, V> implements Iterable<Map.Entry<K, V>> {
    Node<K, V> head;
    private Node<K, V> tail;
    /**
     * Weak keys let iterators that nothing references drop out once they are collected; the values
     * are never read.
     */
    private WeakHashMap<SupportRemove<K, V>, Boolean> iterators = new WeakHashMap<>();
    private int size = 0;
    interface SupportRemove<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    public Map.Entry<K,V> eldest(){
        return head;
    }

    /**
     * Calls equals on each stored key, so keys must be non-null; returns null when the key is
     * absent or the list is empty.
     */
    protected Node<K,V> findNode(K key){
        Node<K,V> index = head;
        while (index != null){
            if(index.key.equals(key)){
                break;
            }
            index = index.next;
        }
        return index;
    }

    /**
     * Reads head on the first next and follows live links, so entries appended after creation are
     * visited too.
     */
    public HeadFirstIterator headIterator(){
        HeadFirstIterator iterator = new HeadFirstIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Walks from tail to head and, like iterator, is bounded by the ends as they were at creation.
     */
    public Iterator<Map.Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Order-sensitive: the same entries put in another order make the maps unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedEntryMap)) {
            return false;
        }
        LinkedEntryMap<K, V> map = (LinkedEntryMap<K, V>) obj;
        if (size() != map.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<Map.Entry<K, V>> iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }

        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    public Map.Entry<K,V> newest(){
        return tail;
    }

    /**
     * The sum ignores order, so equal maps always hash alike.
     */
    @Override
    public int hashCode() {
        int h = 0;
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            h += iterator.next().hashCode();
        }
        return h;
    }

    /**
     * Appends without checking for the key, so callers must look it up first.
     */
    protected Node<K, V> appendNode(K key, V value) {
        Node<K, V> node = new Node<>(key, value);
        size++;
        if (tail == null) {
            head = tail = node;
            return node;
        }
        tail.next = node;
        node.prev = tail;
        tail = node;
        return node;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Ends at the node that was tail when the iterator was made: with a and b stored, making
        // this and then putting c still yields only a and b.
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * For a key already present, keeps the stored value and returns it; returns null after
     * appending a new entry.
     */
    public V put(K key, V value) {
        Node<K, V> node = findNode(key);
        if (node != null) {
            return node.value;
        }
        appendNode(key, value);

        return null;
    }


    public V remove(K key) {
        Node<K, V> entry = findNode(key);
        Node<K, V> node = entry;
        if (entry == null) {
            return null;
        }
        size--;
        // Iterators are notified before the links are cut, because they step past the removed node
        // through its next and prev.
        if (!iterators.isEmpty()) {
            for (SupportRemove<K, V> iter : iterators.keySet()) {
                iter.onNodeRemoved(entry);
            }
        }
        if (entry.prev != null) {
            entry.prev.next = entry.next;
        } else {
            head = entry.next;
        }
        if (entry.next != null) {
            entry.next.prev = entry.prev;
        } else {
            tail = entry.prev;
        }
        entry.next = null;
        entry.prev = null;
        return node.value;
    }


    public int size() {
        return size;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            result.append(iterator.next().toString());
            if (iterator.hasNext()) {
                result.append(", ");
            }
        }
        result.append("]");
        return result.toString();
    }

    /**
     * setValue throws, so an entry changes only by a remove followed by a put.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        Node<K, V> next;
        Node<K, V> prev;
        final K key;
        final V value;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Node)) {
                return false;
            }
            Node<?, ?> e = (Node<?, ?>) o;
            return key.equals(e.key) && value.equals(e.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // Both key and value are dereferenced here and in equals, so neither may be null.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V obj) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }


    private abstract static class NodeIterator<K, V> implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        Node<K, V> last;
        Node<K, V> current;

        NodeIterator(Node<K, V> startFrom, Node<K, V> lastNode) {
            last = lastNode;
            current = startFrom;
        }

        private Node<K,V>advance(){
            if (current == last || last == null) {
                return null;
            }
            return forward(current);
        }

        /**
         * If the removed node is both the cursor and the end bound, iteration ends. A removed end
         * bound moves one step back, and a removed cursor moves on. After next has returned a from
         * a, b, c, removing b makes next return c.
         */
        @Override
        public void onNodeRemoved(Node<K, V> removedNode) {
            if (last == removedNode && removedNode == current) {
                last = current = null;
            }
            if (last == removedNode) {
                last = backward(last);
            }
            if (current == removedNode) {
                current = advance();
            }
        }

        /**
         * Returns null rather than throwing once the end is passed.
         */
        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> entry = current;
            current = advance();
            return entry;
        }

        @Override
        public boolean hasNext() {
            return current != null;
        }

        abstract Node<K, V> forward(Node<K, V> node);

        abstract Node<K, V> backward(Node<K, V> node);
    }


    /**
     * current is the node last returned; hasNext reads its next link live, so later appends are
     * reached.
     */
    private class HeadFirstIterator implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        private boolean beforeFirst = true;
        private Node<K,V> current;
        @Override
        public void onNodeRemoved(Node<K, V> removedNode) {
            if(removedNode == current){
                current = current.prev;
                beforeFirst = current == null;
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            if(beforeFirst){
                beforeFirst = false;
                current = head;
            }else {
                current = current != null ? current.next : null;
            }
            return current;
        }

        @Override
        public boolean hasNext() {
            if(beforeFirst){
                return head != null;
            }
            return current != null && current.next != null;
        }
    }

    /**
     * next walks toward tail; backward only pulls the end bound in when that bound is removed.
     */
    static class AscendingIterator<K, V> extends NodeIterator<K, V> {
        AscendingIterator(Node<K, V> startFrom, Node<K, V> lastNode) {
            super(startFrom, lastNode);
        }

        @Override
        Node<K, V> forward(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> backward(Node<K, V> node) {
            return node.prev;
        }
    }


    /**
     * Walks from tail toward head, so next follows prev links.
     */
    private static class DescendingIterator<K, V> extends NodeIterator<K, V> {
        DescendingIterator(Node<K, V> startFrom, Node<K, V> lastNode) {
            super(startFrom, lastNode);
        }

        @Override
        Node<K, V> forward(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> backward(Node<K, V> node) {
            return node.next;
        }
    }
}
