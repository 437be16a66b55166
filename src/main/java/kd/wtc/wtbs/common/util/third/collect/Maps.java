/*
 * The wtc copy of Guava's Maps: each method hands its arguments to com.google.common.collect.Maps
 * unchanged.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {

    private Maps() {
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return com.google.common.collect.Maps.newHashMap();
    }

    public static <K, V> HashMap<K, V> newHashMap(Map<? extends K, ? extends V> map) {
        // Copies the entries into a new HashMap, so later changes to map are not seen in the copy.
        return com.google.common.collect.Maps.newHashMap(map);
    }

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        // Guava sizes the table so expectedSize entries fit without a rehash; a plain new
        // HashMap(expectedSize) would rehash earlier because of the load factor.
        return com.google.common.collect.Maps.newHashMapWithExpectedSize(expectedSize);
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMapWithExpectedSize(int expectedSize) {
        // Same sizing, but iteration follows insertion order.
        return com.google.common.collect.Maps.newLinkedHashMapWithExpectedSize(expectedSize);
    }
}
