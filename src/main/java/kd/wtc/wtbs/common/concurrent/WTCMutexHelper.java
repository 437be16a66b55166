/*
 * Edit locks of bills: one holder per entity, bill, group and operation. A user holding the lock
 * may take it again unless the request is strict; a refused request gets the reason appended to
 * its error message. The holders are kept in the distributed cache, which every host of the cluster
 * shares, and are changed under the distributed lock of the key.
 */
package kd.wtc.wtbs.common.concurrent;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.wtc.wtbs.common.util.DistributeLockUtils;
import kd.wtc.wtbs.common.util.WTCCacheUtils;

public final class WTCMutexHelper {

    private WTCMutexHelper() {
    }

    /** Takes the lock for the current user; false when another holds it, or the user does and the request is strict. */
    public static boolean require(WTCMutexLockInfo lockInfo) {
        String key = getKey(lockInfo);
        String holderKey = WTCCacheUtils.getKey("wtbs", key);
        String userId = String.valueOf(RequestContext.get().getCurrUserId());
        DistributeSessionlessCache holders = WTCCacheUtils.getCache();
        try (DLock lock = DistributeLockUtils.getLock(key, "WTCMutexHelper.require")) {
            lock.lock();
            Object holder = holders.get(holderKey);
            if (holder == null || (userId.equals(holder) && !lockInfo.isStrict())) {
                holders.put(holderKey, userId);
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
        String holderKey = WTCCacheUtils.getKey("wtbs", key);
        DistributeSessionlessCache holders = WTCCacheUtils.getCache();
        try (DLock lock = DistributeLockUtils.getLock(key, "WTCMutexHelper.release")) {
            lock.lock();
            if (String.valueOf(RequestContext.get().getCurrUserId()).equals(holders.get(holderKey))) {
                holders.remove(holderKey);
            }
        }
    }

    private static String getKey(WTCMutexLockInfo lockInfo) {
        return String.join("#", "wtc_mutex", lockInfo.getEntityKey(), lockInfo.getDataObjId(),
                lockInfo.getGroupId(), lockInfo.getOperationKey());
    }
}
