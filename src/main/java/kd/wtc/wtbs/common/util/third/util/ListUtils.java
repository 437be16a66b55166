/*
 * The wtc copy of the commons-collections list helper the code uses (commons-collections is not
 * on the build path, so it is written out).
 */
package kd.wtc.wtbs.common.util.third.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ListUtils {

    private ListUtils() {
    }

    /** The elements of collection that are not in remove, in order, repeats kept. */
    public static <E> List<E> removeAll(Collection<E> collection, Collection<?> remove) {
        Set<Object> removed = new HashSet<>(remove);
        List<E> result = new ArrayList<>(collection.size());
        for (E element : collection) {
            if (!removed.contains(element)) {
                result.add(element);
            }
        }
        return result;
    }
}
