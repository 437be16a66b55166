// Stand-in for the platform: a map that many threads may use at once and that takes null keys and
// values.
package kd.hr.hbp.common.util.concurrent;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NullableConcurrentHashMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> map;

    public NullableConcurrentHashMap() {
        this(16);
    }

    public NullableConcurrentHashMap(int initialCapacity) {
        this.map = Collections.synchronizedMap(new HashMap<>(initialCapacity));
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return map.remove(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
    }

    /** A snapshot of the entries, so iterating is safe while other threads write. */
    @Override
    public Set<Entry<K, V>> entrySet() {
        synchronized (map) {
            return new LinkedHashSet<>(map.entrySet());
        }
    }
}
