/*
 * A request for the bills of one employee over a span, naming the bill it is made for (id and
 * parent) so that bill can be left out.
 */
package kd.wtc.wtbs.common.model.bill.va.rpc;

import java.io.Serializable;
import java.util.Date;

public class AttPersonVaBillReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long parentId;
    private long employeeId;
    private Date startDate;
    private Date endDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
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
