/*
 * The wtc copy of Guava's ImmutableMap: each method hands its arguments to
 * com.google.common.collect.ImmutableMap unchanged.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.Map;

public final class ImmutableMap {

    private ImmutableMap() {
    }

    public static <K, V> Map<K, V> copyOf(Map<? extends K, ? extends V> map) {
        return com.google.common.collect.ImmutableMap.copyOf(map);
    }
}
