/*
 * Error codes of the wtc business services, with their message templates ({0} ... filled from the
 * exception's arguments).
 */
package kd.wtc.wtbs.common.lang;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public final class WTCErrorCodes {

    /** A query found more rows than may be passed on in one in-list; {0} names the data. */
    public static final ErrorCode QUERY_OVER_MAX_SIZE = new ErrorCode("wtc.query.over.max.size",
            ResManager.loadKDString("查询的{0}数据量超过上限。", "WTCErrorCodes_0", "wtc-wtbs-common"));

    private WTCErrorCodes() {
    }
}
