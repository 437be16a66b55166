/*
 * Distributed locks: a lock by key, and a lock attempt repeated a number of times.
 */
package kd.wtc.wtbs.common.util;

import kd.bos.dlock.DLock;

public final class DistributeLockUtils {

    private DistributeLockUtils() {
    }

    public static DLock getLock(String key, String desc) {
        return DLock.create(key, desc);
    }

    /** Tries the lock up to retryTimes times, each waiting at most timeoutMillis. */
    public static boolean tryLock(DLock lock, int retryTimes, long timeoutMillis) {
        for (int i = 0; i < retryTimes; i++) {
            if (lock.tryLock(timeoutMillis)) {
                return true;
            }
        }
        return false;
    }
}
