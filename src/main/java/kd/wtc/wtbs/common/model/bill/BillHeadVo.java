/*
 * The head of a bill as the bill services pass it on: the bill and its parent (the original bill
 * of a change bill, 0 otherwise), its number, attendance file (bo and version), employee and
 * entries.
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.util.List;

public abstract class BillHeadVo<E> implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long parentId;
    private String billNo;
    private long attFileBoId;
    private long attFileVid;
    private long employeeId;
    private List<E> entryEntities;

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

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public List<E> getEntryEntities() {
        return entryEntities;
    }

    public void setEntryEntities(List<E> entryEntities) {
        this.entryEntities = entryEntities;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", billNo=" + billNo + ", attFileBoId=" + attFileBoId
                + ", entryEntities=" + entryEntities + '}';
    }
}
