/*
 * The wtc copy of the commons-collections emptiness checks: a null collection or map counts as
 * empty. (commons-collections is not on the build path; WTCCollections makes the checks.)
 */
package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;
import java.util.Map;

import kd.wtc.wtbs.common.util.WTCCollections;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> coll) {
        return WTCCollections.isEmpty(coll);
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return WTCCollections.isNotEmpty(coll);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return WTCCollections.isEmpty(map);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return WTCCollections.isNotEmpty(map);
    }
}
