/*
 * The log of a wtc class.
 */
package kd.wtc.wtbs.common.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class WTCLogFactory {

    private WTCLogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return LogFactory.getLog(type);
    }
}
