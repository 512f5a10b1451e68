/* Stand-in for the in-house collection type: a sparse int-keyed array (keys kept sorted). */
package support.collection;

import java.util.TreeMap;

public class IndexedArray<E> {

    private final TreeMap<Integer, E> map = new TreeMap<>();

    public IndexedArray() {
    }

    public void put(int key, E value) {
        map.put(key, value);
    }

    /** The value at key, or null. */
    public E get(int key) {
        return map.get(key);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }
}
