/*
 * Implements a persistent weight-balanced binary search tree keyed by long, in which each node
 * stores its key as an offset from its parent's key and the root's offset is from zero. Lookups
 * and inserts subtract each node's offset as they descend. insert copies only the nodes on its
 * path, and balanceNode rotates when one side reaches five times the other. Unchanged subtrees
 * come back by identity, so an insert that changes nothing returns the same root.
 */
package kotlin.immutable.collections;

final class PersistentTreeNode<V> {

    /**
     * Shared leaf for every tree, with size 0 and null children; inserting into it makes a
     * one-node tree whose two children point back to it.
     */
    static final PersistentTreeNode<Object> emptyNode = new PersistentTreeNode<>();

    private final int size;
    private final V value;
    /**
     * An offset from the parent's key, not the absolute key; inserting 10 and then 7 stores the
     * root as 10 and its left child as -3.
     */
    private final long key;
    private final PersistentTreeNode<V> left;
    private final PersistentTreeNode<V> right;

    private PersistentTreeNode() {
        left = null;
        right = null;
        key = 0;
        value = null;
        size = 0;
    }

    private static <V> PersistentTreeNode<V> balanceNode(
            long key,
            V value,
            PersistentTreeNode<V> left,
            PersistentTreeNode<V> right) {
        // Subtrees of at most two nodes are never rotated. Example: inserting 3, 2, 1 leaves root
        // 3 over a two-node left chain and an empty right; 2 >= 0 * 5 holds and lr.size 0 <
        // ll.size * 2, so a single rotation makes 2 the root over 1 and 3.
        if (left.size + right.size > 1) {
            if (left.size >= right.size * 5) {
                PersistentTreeNode<V> ll = left.left;
                PersistentTreeNode<V> lr = left.right;
                if (lr.size < ll.size * 2) {
                    // Single right rotation: left becomes the root, so its offset absorbs this
                    // node's key, and this node moves under it with offset -left.key. lr changes
                    // parent, so it is re-offset by left.key; ll and right keep their parents and
                    // their offsets.
                    return new PersistentTreeNode<>(
                            left.key + key,
                            left.value,
                            ll,
                            new PersistentTreeNode<>(
                                    -left.key,
                                    value,
                                    lr.withKey(lr.key + left.key),
                                    right));
                } else {
                    PersistentTreeNode<V> lrl = lr.left;
                    PersistentTreeNode<V> lrr = lr.right;
                    // Double rotation: lr rises to the root, and each node that changes parent
                    // gets an offset recomputed from the sum of the old offsets along its path.
                    return new PersistentTreeNode<>(
                            left.key + lr.key + key,
                            lr.value,
                            new PersistentTreeNode<>(
                                    -lr.key,
                                    left.value,
                                    ll,
                                    lrl.withKey(lrl.key + lr.key)),
                            new PersistentTreeNode<>(
                                    -left.key - lr.key,
                                    value,
                                    lrr.withKey(lrr.key + left.key + lr.key),
                                    right));
                }
            } else if (right.size >= left.size * 5) {
                PersistentTreeNode<V> rl = right.left;
                PersistentTreeNode<V> rr = right.right;
                if (rl.size < rr.size * 2) {
                    // Mirror of the single rotation above, with right rising to the root.
                    return new PersistentTreeNode<>(
                            right.key + key,
                            right.value,
                            new PersistentTreeNode<>(
                                    -right.key,
                                    value,
                                    left,
                                    rl.withKey(rl.key + right.key)),
                            rr);
                } else {
                    PersistentTreeNode<V> rll = rl.left;
                    PersistentTreeNode<V> rlr = rl.right;
                    return new PersistentTreeNode<>(
                            rl.key + right.key + key,
                            rl.value,
                            new PersistentTreeNode<>(
                                    -right.key - rl.key,
                                    value,
                                    left,
                                    rll.withKey(rll.key + rl.key + right.key)),
                            new PersistentTreeNode<>(
                                    -rl.key,
                                    right.value,
                                    rlr.withKey(rlr.key + rl.key),
                                    rr));
                }
            } else {
                // Weights within the 5x bound keep the shape as given.
                return new PersistentTreeNode<>(key, value, left, right);
            }
        } else {
            return new PersistentTreeNode<>(key, value, left, right);
        }
    }

    private PersistentTreeNode<V> withChildren(
            PersistentTreeNode<V> left,
            PersistentTreeNode<V> right) {
        // When both children are the same objects, nothing below changed, so this node and every
        // ancestor can be reused.
        if (left == this.left && right == this.right) {
            return this;
        } else {
            return balanceNode(key, value, left, right);
        }
    }

    private PersistentTreeNode<V> withKey(long key) {
        // The empty node's key is never read, so it is returned as is; an unchanged key also
        // avoids a copy.
        if (this.size == 0 || key == this.key) {
            return this;
        } else {
            return new PersistentTreeNode<>(key, value, left, right);
        }
    }

    V lookup(long k) {
        if (size == 0) {
            return null;
        } else {
            if (k < key) {
                // k and key share the parent's frame, so k - key rebases the search into this
                // node's frame for the child.
                return left.lookup(k - key);
            } else if (k > key) {
                return right.lookup(k - key);
            } else {
                return value;
            }
        }
    }

    PersistentTreeNode<V> insert(long k, V v) {
        if (size == 0) {
            // k already arrives relative to the new node's parent, so it is stored directly as the
            // offset.
            return new PersistentTreeNode<>(k, v, this, this);
        } else {
            if (k < key) {
                return withChildren(left.insert(k - key, v), right);
            } else if (k > key) {
                return withChildren(left, right.insert(k - key, v));
            } else {
                // Compares by identity, so an equal but distinct value still replaces the node.
                if (v == value) {
                    return this;
                } else {
                    return new PersistentTreeNode<>(k, v, left, right);
                }
            }
        }

    }

    private PersistentTreeNode(
            long key,
            V value,
            PersistentTreeNode<V> left,
            PersistentTreeNode<V> right) {
        this.key = key;
        this.value = value;
        this.left = left;
        this.right = right;
        // Both children must be non-null; empty subtrees are the shared empty node.
        this.size = 1 + left.size + right.size;
    }

}
