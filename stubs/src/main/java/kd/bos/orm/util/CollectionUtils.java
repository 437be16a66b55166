// Stand-in for the platform: emptiness checks where null counts as empty (those of
// kd.bos.util.CollectionUtils).
package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> coll) {
        return kd.bos.util.CollectionUtils.isEmpty(coll);
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return kd.bos.util.CollectionUtils.isNotEmpty(coll);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return kd.bos.util.CollectionUtils.isEmpty(map);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return kd.bos.util.CollectionUtils.isNotEmpty(map);
    }
}
