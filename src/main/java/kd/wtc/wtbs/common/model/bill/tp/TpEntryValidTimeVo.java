/*
 * The span of a business trip entry that is in force, with the shift it was cut from if any.
 */
package kd.wtc.wtbs.common.model.bill.tp;

import java.util.Date;

import kd.wtc.wtbs.common.model.bill.EntryValidTimeVo;
import kd.wtc.wtbs.common.model.evaluation.ShiftParseVo;

public class TpEntryValidTimeVo extends EntryValidTimeVo {

    private static final long serialVersionUID = 1L;

    public TpEntryValidTimeVo(Date startDate, Date endDate, ShiftParseVo shiftParseVo) {
        super(startDate, endDate, shiftParseVo);
    }
}
