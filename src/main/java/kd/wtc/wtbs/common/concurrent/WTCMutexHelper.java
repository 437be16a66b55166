/*
 * Edit locks of bills: one holder per entity, bill, group and operation. A user holding the lock
 * may take it again unless the request is strict; a refused request gets the reason appended to
 * its error message. The holder table is changed under the distributed lock of the key.
 */
package kd.wtc.wtbs.common.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.wtc.wtbs.common.util.DistributeLockUtils;

public final class WTCMutexHelper {

    private static final Map<String, Long> HOLDERS = new ConcurrentHashMap<>(16);

    private WTCMutexHelper() {
    }

    /** Takes the lock for the current user; false when another holds it, or the user does and the request is strict. */
    public static boolean require(WTCMutexLockInfo lockInfo) {
        String key = getKey(lockInfo);
        long userId = RequestContext.get().getCurrUserId();
        try (DLock lock = DistributeLockUtils.getLock(key, "WTCMutexHelper.require")) {
            lock.lock();
            Long holder = HOLDERS.putIfAbsent(key, userId);
            if (holder == null || (holder == userId && !lockInfo.isStrict())) {
                return true;
            }
        }
        if (lockInfo.getErrorMsg() != null) {
            lockInfo.getErrorMsg().append(ResManager.loadKDString("数据已被锁定，请稍后再试。", "WTCMutexHelper_0", "wtc-wtbs-common"));
        }
        return false;
    }

    /** Gives the lock back when the current user holds it. */
    public static void release(WTCMutexLockInfo lockInfo) {
        String key = getKey(lockInfo);
        try (DLock lock = DistributeLockUtils.getLock(key, "WTCMutexHelper.release")) {
            lock.lock();
            HOLDERS.remove(key, RequestContext.get().getCurrUserId());
        }
    }

    /** Drops every holder (a restarted host holds no locks). */
    public static void clear() {
        HOLDERS.clear();
    }

    private static String getKey(WTCMutexLockInfo lockInfo) {
        return String.join("#", "wtc_mutex", lockInfo.getEntityKey(), lockInfo.getDataObjId(),
                lockInfo.getGroupId(), lockInfo.getOperationKey());
    }
}
