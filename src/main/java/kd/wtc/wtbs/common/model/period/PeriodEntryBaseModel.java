/*
 * One entry of an attendance period (wtp_attperiodentry): its id, the period it belongs to and its
 * date range.
 */
package kd.wtc.wtbs.common.model.period;

import java.time.LocalDate;

public class PeriodEntryBaseModel {

    private long id;
    private long periodId;
    private LocalDate startDate;
    private LocalDate endDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }
}
