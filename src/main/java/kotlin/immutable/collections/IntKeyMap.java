/*
 * Gives an immutable map from int keys on top of a persistent tree root. put returns a new map, or
 * this same map when the insert hands back the identical root, and get yields null for absent
 * keys.
 */
package kotlin.immutable.collections;

final class IntKeyMap<V> {

    private static final IntKeyMap<Object> EMPTY = new IntKeyMap<>(PersistentTreeNode.emptyNode);

    @SuppressWarnings("unchecked")
    public static <V> IntKeyMap<V> empty() {
        return (IntKeyMap<V>) EMPTY;
    }

    private final PersistentTreeNode<V> root;

    private IntKeyMap(PersistentTreeNode<V> root) {
        this.root = root;
    }

    private IntKeyMap<V> withRoot(PersistentTreeNode<V> newRoot) {
        if (root == newRoot) {
            return this;
        } else {
            return new IntKeyMap<>(newRoot);
        }
    }

    public V get(int key) {
        return root.lookup(key);
    }

    public IntKeyMap<V> put(int key, V value) {
        return withRoot(root.insert(key, value));
    }

}
