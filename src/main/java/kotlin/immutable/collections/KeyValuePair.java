/*
 * Holds one immutable key and value whose equality and hash are null-aware and cover both fields.
 */
package kotlin.immutable.collections;

import java.io.Serializable;

final class KeyValuePair<K, V> implements Serializable {

    public final K key;
    public final V value;


    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object obj) {
        if (obj instanceof KeyValuePair) {
            KeyValuePair<K, V> that = (KeyValuePair<K, V>) obj;
            // The cast is unchecked, so pairs with different type arguments still compare by their
            // contents.
            return (this.key == null ? that.key == null : this.key.equals(that.key))
                    && (this.value == null ? that.value == null : this.value.equals(that.value));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes with null counting as 0, so equal pairs always hash alike.
        return (this.key == null ? 0 : this.key.hashCode()) ^ (this.value == null ? 0 : this.value.hashCode());
    }

    @Override
    public String toString() {
        return "" + key + "=" + value;
    }

}
