/*
 * Which person attendance period records to read: of these employees, overlapping the date range,
 * with these properties.
 */
package kd.wtc.wtbs.common.model.period;

import java.util.Date;
import java.util.Set;

/**
 * A holder with no defaults: the employee set is kept by reference and returned as the same
 * object, and the dates and properties stay null until set.
 */
public class PerAttPeriodQueryParam {

    private Set<Long> employeeIdSet;
    /**
     * Nothing checks that startDate is not after endDate.
     */
    private Date startDate;
    private Date endDate;
    /**
     * One string as given; nothing here splits, trims or checks it.
     */
    private String properties;

    public Set<Long> getEmployeeIdSet() {
        return employeeIdSet;
    }

    public void setEmployeeIdSet(Set<Long> employeeIdSet) {
        this.employeeIdSet = employeeIdSet;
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

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
