/*
 * A rostered shift parsed for one roster day: the day, whether it is an unplanned rest day, and,
 * where worked out, the shift's absolute start, end and middle (half-day split) times.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;

public class ShiftParseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date rosterDate;
    private boolean offNoPlan;
    private Date startDateTime;
    private Date endDateTime;
    private Date shiftMiddleDateTime;

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public boolean getOffNoPlan() {
        return offNoPlan;
    }

    public void setOffNoPlan(boolean offNoPlan) {
        this.offNoPlan = offNoPlan;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Date getShiftMiddleDateTime() {
        return shiftMiddleDateTime;
    }

    public void setShiftMiddleDateTime(Date shiftMiddleDateTime) {
        this.shiftMiddleDateTime = shiftMiddleDateTime;
    }

    @Override
    public String toString() {
        return "ShiftParseVo{rosterDate=" + rosterDate + ", offNoPlan=" + offNoPlan + ", start=" + startDateTime
                + ", end=" + endDateTime + ", middle=" + shiftMiddleDateTime + '}';
    }
}
