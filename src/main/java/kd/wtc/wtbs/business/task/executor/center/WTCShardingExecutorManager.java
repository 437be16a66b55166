/*
 * Limits how many sharding tasks run at once in this JVM; the limit is off by default. tryExecute
 * takes a slot by raising a counter with compare-and-set while it is below MAX_CONCURRENT (default
 * 8), and records the executor by sharding task id. end frees the slot. When the limit is off,
 * tryExecute always returns true and end does nothing.
 */
package kd.wtc.wtbs.business.task.executor.center;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;

public final class WTCShardingExecutorManager {

    private static boolean ENABLE_NODE_MAX_CONCURRENT_LIMIT = Boolean.parseBoolean(
            System.getProperty("wtc.task.st.enable.max.concurrent", "false"));

    private static final int MAX_CONCURRENT = Integer.parseInt(System.getProperty("wtc.task.st.max.concurrent", "8"));

    private static final Map<Long, WTCShardingAbleTask> holder = new NullableConcurrentHashMap(16);

    private static final AtomicInteger state = new AtomicInteger(0);

    public static boolean tryExecute(long shardingTaskId, WTCShardingAbleTask stExecutor) {
        if (!ENABLE_NODE_MAX_CONCURRENT_LIMIT)
            return true;

        int count = state.get();
        if (count < MAX_CONCURRENT) {
            int tar = count + 1;
            // Only one compare-and-set attempt is made. Losing a race with another thread returns
            // false, with no retry, even if slots remain.
            if (state.compareAndSet(count, tar)) {
                if (holder.putIfAbsent(shardingTaskId, stExecutor) != null) {
                    state.getAndDecrement();
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public static void end(long shardingTaskId) {
        if (ENABLE_NODE_MAX_CONCURRENT_LIMIT) {
            // The counter is lowered only when an entry was actually removed. Calling end twice,
            // or for an id that never got a slot, frees nothing.
            if (holder.remove(shardingTaskId) != null) {
                state.getAndDecrement();
            }
        }
    }
}
