/*
 * One cycle of an accumulation: its label and its date range.
 */
package kd.wtc.wtbs.business.model;

import java.util.Date;

public class CircleRestVo {

    private final String circleLabel;
    private final Date startDate;
    private final Date endDate;

    public CircleRestVo(String circleLabel, Date startDate, Date endDate) {
        this.circleLabel = circleLabel;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
