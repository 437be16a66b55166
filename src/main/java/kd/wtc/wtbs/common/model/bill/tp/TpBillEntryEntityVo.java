/*
 * A business trip bill entry.
 */
package kd.wtc.wtbs.common.model.bill.tp;

import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;

public class TpBillEntryEntityVo extends BillEntryEntityVo {

    private static final long serialVersionUID = 1L;
}
