/*
 * Keeps the insertion-ordered list of its parent but finds nodes through a HashMap from key to
 * node instead of walking the list. For that reason put and remove must keep the index and the
 * list in step.
 */
package common.util.collection.map;

import java.util.HashMap;
import java.util.Map;

public class HashedLinkedMap<K,V> extends LinkedEntryMap<K,V>{
    private HashMap<K, Node<K,V>> index = new HashMap<>();
    @Override
    protected Node<K, V> findNode(K key) {
        return index.get(key);
    }

    public boolean contains(K key){
        return index.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        Node<K,V> node = findNode(key);
        if(node != null){
            return node.value;
        }
        index.put(key,appendNode(key,value));
        return null;
    }

    @Override
    public V remove(K key) {
        V removed = super.remove(key);
        index.remove(key);
        return removed;
    }

    // Returns the entry added just before the given key, or null.
    public Map.Entry<K,V>getEntry(K key){
        if(contains(key)){
            // The eldest key has no previous node, so this also returns null for it.
            return index.get(key).prev;
        }
        return null;
    }
}
