// Stand-in for the platform: the code-rule service; numbers come from a counter per entity,
// prefixed with the entity number.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public final class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    public static String[] getBatchNumber(String entity, DynamicObject data, String orgId, int count) {
        AtomicLong counter = COUNTERS.computeIfAbsent(entity, key -> new AtomicLong());
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.format("%s-%06d", entity, counter.incrementAndGet());
        }
        return numbers;
    }

    public static void reset() {
        COUNTERS.clear();
    }
}
