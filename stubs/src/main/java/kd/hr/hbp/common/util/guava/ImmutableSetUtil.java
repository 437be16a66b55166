// Stand-in for the platform: immutable sets of the given elements.
package kd.hr.hbp.common.util.guava;

import java.util.Collection;
import java.util.Set;

import com.google.common.collect.ImmutableSet;

public final class ImmutableSetUtil {

    private ImmutableSetUtil() {
    }

    @SafeVarargs
    public static <E> Set<E> of(E... elements) {
        return ImmutableSet.copyOf(elements);
    }

    public static <E> Set<E> copyOf(Collection<? extends E> elements) {
        return ImmutableSet.copyOf(elements);
    }
}
