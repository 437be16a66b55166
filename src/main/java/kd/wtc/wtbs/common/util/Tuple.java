/*
 * Immutable pair of a key and a value.
 */
package kd.wtc.wtbs.common.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Equality and hashing use both key and value, and either may be null; serializing a Tuple works
 * only when the key and value objects are serializable themselves.
 */
public class Tuple<K, V> implements Serializable {

    private static final long serialVersionUID = -2906251633403716617L;

    private final K key;
    private final V value;

    public Tuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> Tuple<K, V> of(K key, V value) {
        return new Tuple<>(key, value);
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // This check also turns away null, and it ignores generic types, so Tuple.of("a", 1)
        // equals a Tuple<Object, Object> built from the same two values.
        if (!(o instanceof Tuple)) {
            return false;
        }
        Tuple<?, ?> other = (Tuple<?, ?>) o;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Follows equals: a key and value that are equal give the same hash.
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return "(" + key + ", " + value + ")";
    }
}
