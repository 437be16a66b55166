/*
 * The wtc copy of Guava's Sets: each method hands its arguments to com.google.common.collect.Sets
 * unchanged.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;

public final class Sets {

    private Sets() {
    }

    public static <E> HashSet<E> newHashSet() {
        return com.google.common.collect.Sets.newHashSet();
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        // Duplicates collapse, so newHashSet(a, a, b) has two members.
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSet(Iterable<? extends E> elements) {
        // Copies the iterable's elements into a new HashSet.
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        // Guava sizes the set so expectedSize elements fit without a rehash.
        return com.google.common.collect.Sets.newHashSetWithExpectedSize(expectedSize);
    }
}
