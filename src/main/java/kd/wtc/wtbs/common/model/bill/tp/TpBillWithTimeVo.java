/*
 * A parsed business trip bill: its head and, per entry that is not cancelled, the span in force.
 */
package kd.wtc.wtbs.common.model.bill.tp;

import kd.wtc.wtbs.common.model.bill.BillHeadVo;

public class TpBillWithTimeVo extends BillHeadVo<TpBillEntryEntityValidVo> {

    private static final long serialVersionUID = 1L;
}
