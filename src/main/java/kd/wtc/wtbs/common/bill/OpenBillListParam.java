/*
 * What a bill list is opened with (BillCommonService.openBillList): the kind of bill and who it
 * was applied for, the attendance files and bills it starts on, a date range and bill states, an
 * added filter, where it was opened from and the app rights are checked in.
 */
package kd.wtc.wtbs.common.bill;

import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * A plain mutable holder with no checks of its own: every reference field stays null, and
 * limitedBillStatus false, until its setter runs, so whatever reads it must handle unset fields.
 */
public class OpenBillListParam {

    private BillTypeEnum billType;
    private BillApplyTypeEnum billApplyTypeEnum;
    private List<Long> attFileBoIds;
    /**
     * A primitive, so it defaults to false and "never set" cannot be told apart from "not
     * limited".
     */
    private boolean limitedBillStatus;
    /**
     * Kept by reference as passed, with no copy, so later changes to the caller's list show
     * through here; the same holds for attFileBoIds and initBillNo.
     */
    private List<String> initBillStatus;
    /**
     * Date is mutable and stored as given, so changing the caller's Date after setStartDate also
     * moves this start; endDate behaves the same way.
     */
    private Date startDate;
    private Date endDate;
    private List<String> initBillNo;
    /**
     * Null when no filter was added.
     */
    private QFilter cusFilter;
    private String openSource;
    private String checkRightAppId;

    public BillTypeEnum getBillType() {
        return billType;
    }

    public void setBillType(BillTypeEnum billType) {
        this.billType = billType;
    }

    public BillApplyTypeEnum getBillApplyTypeEnum() {
        return billApplyTypeEnum;
    }

    public void setBillApplyTypeEnum(BillApplyTypeEnum billApplyTypeEnum) {
        this.billApplyTypeEnum = billApplyTypeEnum;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public boolean isLimitedBillStatus() {
        return limitedBillStatus;
    }

    public void setLimitedBillStatus(boolean limitedBillStatus) {
        this.limitedBillStatus = limitedBillStatus;
    }

    public List<String> getInitBillStatus() {
        return initBillStatus;
    }

    public void setInitBillStatus(List<String> initBillStatus) {
        this.initBillStatus = initBillStatus;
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

    public List<String> getInitBillNo() {
        return initBillNo;
    }

    public void setInitBillNo(List<String> initBillNo) {
        this.initBillNo = initBillNo;
    }

    public QFilter getCusFilter() {
        return cusFilter;
    }

    public void setCusFilter(QFilter cusFilter) {
        this.cusFilter = cusFilter;
    }

    public String getOpenSource() {
        return openSource;
    }

    public void setOpenSource(String openSource) {
        this.openSource = openSource;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }
}
