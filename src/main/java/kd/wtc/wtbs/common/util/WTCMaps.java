/*
 * Small null-safe helpers for maps.
 */
package kd.wtc.wtbs.common.util;

import java.util.Collections;
import java.util.Map;

public final class WTCMaps {

    private WTCMaps() {
    }

    /**
     * True only for a non-null map with at least one entry.
     */
    public static boolean isNotEmpty(Map<?, ?> map) {
        return WTCCollections.isNotEmpty(map);
    }

    /**
     * Gives a read-only view, not a copy: later changes to the given map show through it.
     */
    public static <K, V> Map<K, V> unmodifiableMap(Map<? extends K, ? extends V> map) {
        return Collections.unmodifiableMap(map);
    }
}
