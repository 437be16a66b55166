/*
 * A parsed leave bill: its head and, per entry that is not cancelled, the slices in force.
 */
package kd.wtc.wtbs.common.model.bill.va;

import kd.wtc.wtbs.common.model.bill.BillHeadVo;

public class VaBillWithTimeVo extends BillHeadVo<VaBillEntryEntityValidVo> {

    private static final long serialVersionUID = 1L;
}
