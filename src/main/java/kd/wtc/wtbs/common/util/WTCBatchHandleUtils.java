/*
 * Runs a query in batches: the ids are cut into slices of batchSize, the function is called once
 * per slice with the same parameter, and each slice's answer is added into the caller's result
 * (collection) or merged into it (map; a key already there gets the later slice's value). A null
 * answer adds nothing. Empty ids make no call.
 */
package kd.wtc.wtbs.common.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import com.google.common.collect.Lists;

public final class WTCBatchHandleUtils {

    private WTCBatchHandleUtils() {
    }

    public static <T, P, R> void batchHandleCollection(Collection<R> result, List<T> ids, int batchSize, P param,
                                                       BiFunction<List<T>, P, ? extends Collection<? extends R>> batchFunction) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        for (List<T> slice : Lists.partition(ids, batchSize <= 0 ? ids.size() : batchSize)) {
            Collection<? extends R> answer = batchFunction.apply(slice, param);
            if (answer != null) {
                result.addAll(answer);
            }
        }
    }

    public static <T, P, K, V> void batchHandleMap(Map<K, V> result, List<T> ids, int batchSize, P param,
                                                   BiFunction<List<T>, P, ? extends Map<? extends K, ? extends V>> batchFunction) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        for (List<T> slice : Lists.partition(ids, batchSize <= 0 ? ids.size() : batchSize)) {
            Map<? extends K, ? extends V> answer = batchFunction.apply(slice, param);
            if (answer != null) {
                result.putAll(answer);
            }
        }
    }
}
