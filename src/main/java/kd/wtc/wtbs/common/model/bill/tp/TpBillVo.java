/*
 * A business trip bill handed to the trip-bill parser.
 */
package kd.wtc.wtbs.common.model.bill.tp;

import kd.wtc.wtbs.common.model.bill.BillHeadVo;

public class TpBillVo extends BillHeadVo<TpBillEntryEntityVo> {

    private static final long serialVersionUID = 1L;
}
