// Stand-in for the platform SDK (hrpi): the people and the period whose effective service years
// are to be computed.
package kd.sdk.hr.hrpi.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalcServiceYearPeriodParam implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<Long> employeeIds = new ArrayList<>();
    private Date startDate;
    private Date endDate;

    public List<Long> getEmployeeIds() {
        return employeeIds;
    }

    public void setEmployeeIds(List<Long> employeeIds) {
        this.employeeIds = employeeIds;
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
}
