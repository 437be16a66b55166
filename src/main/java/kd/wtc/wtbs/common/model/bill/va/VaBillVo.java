/*
 * A leave bill handed to the leave-bill parser.
 */
package kd.wtc.wtbs.common.model.bill.va;

import kd.wtc.wtbs.common.model.bill.BillHeadVo;

public class VaBillVo extends BillHeadVo<VaBillEntryEntityVo> {

    private static final long serialVersionUID = 1L;
}
