/*
 * An attendance file version with the job detail (hrpi_empposorgrel row) it points to, and the
 * days both hold (null when they do not overlap).
 */
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;

import kd.bos.dataentity.entity.DynamicObject;

public class BillAttFileAndJobDetail {

    private Long attFileBoId;
    private long attFileVId;
    private LocalDate startDate;
    private LocalDate endDate;
    private DynamicObject jobDetailDy;

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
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

    public DynamicObject getJobDetailDy() {
        return jobDetailDy;
    }

    public void setJobDetailDy(DynamicObject jobDetailDy) {
        this.jobDetailDy = jobDetailDy;
    }

}
