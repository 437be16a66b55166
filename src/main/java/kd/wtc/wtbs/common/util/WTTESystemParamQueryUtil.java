/*
 * Reads the system parameters of the attendance-calculation app (wtte).
 */
package kd.wtc.wtbs.common.util;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTTESystemParamQueryUtil {

    private WTTESystemParamQueryUtil() {
    }

    /**
     * Whether the frozen attendance ranges hold for bills of that bill type: the wtte parameter
     * "billtype" lists the bill types (rows or ids) whose bills may not fall into a frozen range.
     */
    public static boolean getBillTypeSystemParam(long billTypeId) {
        Object billTypes = SystemParamQueryUtil.getValueByAppNumAndKey("wtte", "billtype");
        if (!(billTypes instanceof Collection)) {
            return false;
        }
        for (Object billType : (Collection<?>) billTypes) {
            Object id = billType instanceof DynamicObject ? ((DynamicObject) billType).getPkValue() : billType;
            if (id instanceof Number && ((Number) id).longValue() == billTypeId) {
                return true;
            }
        }
        return false;
    }
}
