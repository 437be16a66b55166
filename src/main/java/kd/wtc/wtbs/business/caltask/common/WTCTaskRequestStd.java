/*
 * The standard request of a calculation-like task: the shared task request plus the date range the
 * task works on.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;

public class WTCTaskRequestStd extends WTCTaskRequest {

    private static final long serialVersionUID = 3569823160217346645L;

    private Date startDate;
    private Date endDate;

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

    @Override
    public String toString() {
        return "WTCTaskRequestStd{startDate=" + startDate + ", endDate=" + endDate + ", " + super.toString() + '}';
    }
}
