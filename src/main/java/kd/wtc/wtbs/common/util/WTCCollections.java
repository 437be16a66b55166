/*
 * Null-safe emptiness checks and factories for modifiable or read-only collections.
 */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WTCCollections {

    private WTCCollections() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static <T> List<T> modifiableEmptyList() {
        return new ArrayList<>();
    }

    public static <K, V> Map<K, V> modifiableEmptyMap() {
        return new HashMap<>();
    }

    public static <T> Set<T> modifiableEmptySet() {
        return new HashSet<>();
    }

    @SafeVarargs
    public static <T> List<T> modifiableList(T... elements) {
        return elements == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(elements));
    }

    @SafeVarargs
    public static <T> Set<T> modifiableSet(T... elements) {
        return elements == null ? new HashSet<>() : new HashSet<>(Arrays.asList(elements));
    }

    /**
     * Copies the elements from fromIndex to toIndex (exclusive) into a new list; the bounds are
     * clamped to the list, so a toIndex past the end takes the rest and an empty range gives an
     * empty list.
     */
    public static <T> List<T> subList(List<T> list, int fromIndex, int toIndex) {
        if (list == null) {
            return new ArrayList<>();
        }
        int from = Math.max(0, fromIndex);
        int to = Math.min(list.size(), toIndex);
        return from >= to ? new ArrayList<>() : new ArrayList<>(list.subList(from, to));
    }

    public static <T> List<T> unmodifiableList(List<? extends T> list) {
        return Collections.unmodifiableList(list);
    }
}
