/*
 * A time slice of a bill entry that is in force: its start and end, and the parsed shift it was
 * cut from (null when the slice was not cut by a shift).
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.ShiftParseVo;

public abstract class EntryValidTimeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date startDate;
    private final Date endDate;
    private final ShiftParseVo shiftParseVo;

    protected EntryValidTimeVo(Date startDate, Date endDate, ShiftParseVo shiftParseVo) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.shiftParseVo = shiftParseVo;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public ShiftParseVo getShiftParseVo() {
        return shiftParseVo;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{startDate=" + startDate + ", endDate=" + endDate + '}';
    }
}
