/*
 * One entry of a leave bill as the incremental calculation receives it: its span, the leave time
 * in days and hours, the leave type's name, the entry id and whether the leave is taken at once.
 */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class BillApplyEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private long entryId;
    private Date startDate;
    private Date endDate;
    private BigDecimal vaTimeDay;
    private BigDecimal vaTimeHour;
    private String vacationType;
    private boolean disposable;

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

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

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public void setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public void setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
    }

    public String getVacationType() {
        return vacationType;
    }

    public void setVacationType(String vacationType) {
        this.vacationType = vacationType;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }

    @Override
    public String toString() {
        return "BillApplyEntry{entryId=" + entryId + ", startDate=" + startDate + ", endDate=" + endDate
                + ", vacationType=" + vacationType + '}';
    }
}
