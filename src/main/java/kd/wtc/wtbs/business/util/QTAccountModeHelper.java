/*
 * The quota calculation results are kept per account mode: mode C in wtte_qtcalresultc, the other
 * modes (B) in wtte_qtcalresult. Gives the data service of a mode's result table.
 */
package kd.wtc.wtbs.business.util;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class QTAccountModeHelper {

    private QTAccountModeHelper() {
    }

    public static HRBaseServiceHelper getDaoByAccountMode(String accountMode) {
        return new HRBaseServiceHelper("C".equals(accountMode) ? "wtte_qtcalresultc" : "wtte_qtcalresult");
    }
}
