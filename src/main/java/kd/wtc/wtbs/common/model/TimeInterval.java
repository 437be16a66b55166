/*
 * A time interval of one roster day to be tested against date-range rules: the interval (start,
 * end), the overtime window inside it (ot start, ot end), the roster day with its date type and
 * date attribute, and the shift of that day.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.Shift;

public class TimeInterval implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date startDate;
    private Date endDate;
    private Date otStartDate;
    private Date otEndDate;
    private Date rosterDate;
    private Long rosterId;
    /** The date type (wtbd_datetype id) of the roster day. */
    private Long dateType;
    /** The date attribute code of the roster day (work day, rest day, holiday ...). */
    private String dateAttribute;
    private Shift shiftSpec;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getOtStartDate() {
        return otStartDate;
    }

    public void setOtStartDate(Date otStartDate) {
        this.otStartDate = otStartDate;
    }

    public Date getOtEndDate() {
        return otEndDate;
    }

    public void setOtEndDate(Date otEndDate) {
        this.otEndDate = otEndDate;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public Long getRosterId() {
        return rosterId;
    }

    public void setRosterId(Long rosterId) {
        this.rosterId = rosterId;
    }

    public Long getDateType() {
        return dateType;
    }

    public void setDateType(Long dateType) {
        this.dateType = dateType;
    }

    public String getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(String dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public Shift getShiftSpec() {
        return shiftSpec;
    }

    public void setShiftSpec(Shift shiftSpec) {
        this.shiftSpec = shiftSpec;
    }

    @Override
    public String toString() {
        return "TimeInterval{" + startDate + " - " + endDate + ", ot " + otStartDate + " - " + otEndDate
                + ", rosterDate=" + rosterDate + ", dateType=" + dateType + ", dateAttribute=" + dateAttribute
                + ", shift=" + shiftSpec + '}';
    }
}
