/*
 * What a bill query (BillUnifyQueryService) looks for: id sets of orgs, files, employees and file
 * versions, bill numbers and statuses, the business flags, the query period (or one period per
 * attendance file), the permission part, an extra filter, and the fields and order to load.
 * A null or empty set adds no condition.
 */
package kd.wtc.wtbs.common.bill;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * A mutable holder with no logic: every field starts null, each setter stores its argument as
 * passed, with sets and lists kept by reference rather than copied, and each getter returns it. A
 * caller fills only the conditions it needs before handing the object to the query. The nested
 * BillQueryDateRangeParam pairs one attendance file id with its own start and end date, and a list
 * of these sits beside the single startDate and endDate pair.
 */
public class BillQueryParam {

    private Set<Long> orgIdSet;
    /**
     * Attendance file business-object ids; file version ids go into attFileVId, a separate set.
     */
    private Set<Long> attFileBoIdSet;
    private Set<Long> employeeSet;
    private Set<Long> attFileVId;
    private Set<String> billNoSet;
    private Set<String> billStatusSet;
    /** Statuses kept for cancelled (true) and for normal (false) bills. */
    private Map<Boolean, Set<String>> billChangeStatusMap;
    /**
     * A list rather than a set, so the values keep the caller's order and any duplicates.
     */
    private List<String> applyTypeVal;
    /**
     * Boxed Boolean, so besides true and false it can stay null when never set; newBill and
     * invalid behave the same way.
     */
    private Boolean change;
    private Boolean newBill;
    private Boolean invalid;
    /**
     * Nothing here makes this pair and billQueryDateRangeParamList exclusive, or checks that
     * startDate is not after endDate, so both may be set at once.
     */
    private Date startDate;
    private Date endDate;
    private List<BillQueryDateRangeParam> billQueryDateRangeParamList;
    /**
     * Null until set; the object is held by reference, so changes made to it after setting still
     * apply.
     */
    private BillPermQueryParam billPermQueryParam;
    /**
     * Kept by reference, so getqFilter returns the caller's QFilter object itself, not a copy.
     */
    private QFilter qFilter;
    /**
     * Held as the caller's raw string; this class does no parsing or checking of field names, and
     * the same holds for orderBy.
     */
    private String properties;
    private String orderBy;

    public Set<Long> getOrgIdSet() {
        return orgIdSet;
    }

    public void setOrgIdSet(Set<Long> orgIdSet) {
        this.orgIdSet = orgIdSet;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public Set<Long> getEmployeeSet() {
        return employeeSet;
    }

    public void setEmployeeSet(Set<Long> employeeSet) {
        this.employeeSet = employeeSet;
    }

    public Set<Long> getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(Set<Long> attFileVId) {
        this.attFileVId = attFileVId;
    }

    public Set<String> getBillNoSet() {
        return billNoSet;
    }

    public void setBillNoSet(Set<String> billNoSet) {
        this.billNoSet = billNoSet;
    }

    public Set<String> getBillStatusSet() {
        return billStatusSet;
    }

    public void setBillStatusSet(Set<String> billStatusSet) {
        this.billStatusSet = billStatusSet;
    }

    public Map<Boolean, Set<String>> getBillChangeStatusMap() {
        return billChangeStatusMap;
    }

    public void setBillChangeStatusMap(Map<Boolean, Set<String>> billChangeStatusMap) {
        this.billChangeStatusMap = billChangeStatusMap;
    }

    public List<String> getApplyTypeVal() {
        return applyTypeVal;
    }

    public void setApplyTypeVal(List<String> applyTypeVal) {
        this.applyTypeVal = applyTypeVal;
    }

    public Boolean getChange() {
        return change;
    }

    public void setChange(Boolean change) {
        this.change = change;
    }

    public Boolean getNewBill() {
        return newBill;
    }

    public void setNewBill(Boolean newBill) {
        this.newBill = newBill;
    }

    public Boolean getInvalid() {
        return invalid;
    }

    public void setInvalid(Boolean invalid) {
        this.invalid = invalid;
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

    public List<BillQueryDateRangeParam> getBillQueryDateRangeParamList() {
        return billQueryDateRangeParamList;
    }

    public void setBillQueryDateRangeParamList(List<BillQueryDateRangeParam> billQueryDateRangeParamList) {
        this.billQueryDateRangeParamList = billQueryDateRangeParamList;
    }

    public BillPermQueryParam getBillPermQueryParam() {
        return billPermQueryParam;
    }

    public void setBillPermQueryParam(BillPermQueryParam billPermQueryParam) {
        this.billPermQueryParam = billPermQueryParam;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** The query period of one attendance file. */
    public static class BillQueryDateRangeParam {

        /**
         * Each per-file period is independent of the outer startDate and endDate; null values are
         * accepted, since no setter here checks its argument.
         */
        private Long attFileBoId;
        private Date startDate;
        private Date endDate;

        public Long getAttFileBoId() {
            return attFileBoId;
        }

        public void setAttFileBoId(Long attFileBoId) {
            this.attFileBoId = attFileBoId;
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
}
