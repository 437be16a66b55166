/*
 * A slice of a leave entry that is in force, with the shift it was cut from.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.util.Date;

import kd.wtc.wtbs.common.model.bill.EntryValidTimeVo;
import kd.wtc.wtbs.common.model.evaluation.ShiftParseVo;

public class VaEntryValidTimeVo extends EntryValidTimeVo {

    private static final long serialVersionUID = 1L;

    public VaEntryValidTimeVo(Date startDate, Date endDate, ShiftParseVo shiftParseVo) {
        super(startDate, endDate, shiftParseVo);
    }
}
