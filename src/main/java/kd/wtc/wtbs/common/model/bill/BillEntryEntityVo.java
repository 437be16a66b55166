/*
 * One bill entry, or one period cut from it, as the period checks compare them: the bill (id,
 * number, kind, batch bill), the entry id and its row position, the attendance file, the span
 * with its start and end methods (WtcTimeRangeBtnTypeEnum values), the own date and whether the
 * entry is cancelled.
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;

public class BillEntryEntityVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long billPkId;
    private String billNo;
    private UnifyBillEnum unifyBillEnum;
    private DynamicObject batchBillDy;
    private long attFileBoid;
    private int rowIndex;
    private int rowCount;
    private Date startDate;
    private Date endDate;
    private String startMethod;
    private String endMethod;
    private Date ownDate;
    private boolean cancelStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBillPkId() {
        return billPkId;
    }

    public void setBillPkId(long billPkId) {
        this.billPkId = billPkId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public UnifyBillEnum getUnifyBillEnum() {
        return unifyBillEnum;
    }

    public void setUnifyBillEnum(UnifyBillEnum unifyBillEnum) {
        this.unifyBillEnum = unifyBillEnum;
    }

    /** The batch bill the entry's bill was created by, or null. */
    public DynamicObject getBatchBillDy() {
        return batchBillDy;
    }

    public void setBatchBillDy(DynamicObject batchBillDy) {
        this.batchBillDy = batchBillDy;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    /** The 1-based row of the entry in its bill; 0 when it has none. */
    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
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

    public String getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(String startMethod) {
        this.startMethod = startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(String endMethod) {
        this.endMethod = endMethod;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public boolean getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(boolean cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", billNo=" + billNo + ", startDate=" + startDate
                + ", startMethod=" + startMethod + ", endDate=" + endDate + ", endMethod=" + endMethod
                + ", cancelStatus=" + cancelStatus + '}';
    }
}
