/*
 * The wtc copy of Guava's Lists: each method hands its arguments to com.google.common.collect.Lists
 * unchanged, so the lists it returns are Guava's (mutable ArrayLists, or views for partition).
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static delegates only; every list it returns is a new Guava-built ArrayList, except partition,
 * which returns views.
 */
public final class Lists {

    private Lists() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return com.google.common.collect.Lists.newArrayList();
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        // Guava copies the given elements into a new ArrayList, so later writes to the array do
        // not reach the list.
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayList(Iterable<? extends E> elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayList(Iterator<? extends E> elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int initialArraySize) {
        // Guava rejects a negative capacity with an IllegalArgumentException. The list starts
        // empty whatever the capacity.
        return com.google.common.collect.Lists.newArrayListWithCapacity(initialArraySize);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int estimatedSize) {
        // Unlike newArrayListWithCapacity, Guava pads the estimate, so a list that grows a little
        // past it can still avoid a resize.
        return com.google.common.collect.Lists.newArrayListWithExpectedSize(estimatedSize);
    }

    /**
     * Gives consecutive sublist views of list, each holding size elements except possibly the
     * last: five elements with size 2 give [a,b], [c,d], [e]. The views follow the backing list,
     * and size must be positive.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        return com.google.common.collect.Lists.partition(list, size);
    }
}
