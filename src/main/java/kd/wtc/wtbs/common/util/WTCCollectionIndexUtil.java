/*
 * Index access to arrays and lists that gives an empty Optional instead of failing out of range.
 */
package kd.wtc.wtbs.common.util;

import java.util.List;
import java.util.Optional;

public final class WTCCollectionIndexUtil {

    private WTCCollectionIndexUtil() {
    }

    public static <T> Optional<T> getEleFromArr(T[] arr, int index) {
        if (arr == null || index < 0 || index >= arr.length) {
            return Optional.empty();
        }
        return Optional.ofNullable(arr[index]);
    }

    public static <T> Optional<T> getEleFromList(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(list.get(index));
    }
}
