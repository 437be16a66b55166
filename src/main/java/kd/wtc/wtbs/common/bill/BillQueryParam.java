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

public class BillQueryParam {

    private Set<Long> orgIdSet;
    private Set<Long> attFileBoIdSet;
    private Set<Long> employeeSet;
    private Set<Long> attFileVId;
    private Set<String> billNoSet;
    private Set<String> billStatusSet;
    /** Statuses kept for cancelled (true) and for normal (false) bills. */
    private Map<Boolean, Set<String>> billChangeStatusMap;
    private List<String> applyTypeVal;
    private Boolean change;
    private Boolean newBill;
    private Boolean invalid;
    private Date startDate;
    private Date endDate;
    private List<BillQueryDateRangeParam> billQueryDateRangeParamList;
    private BillPermQueryParam billPermQueryParam;
    private QFilter qFilter;
    private String properties;
    private String orderBy;

    public Set<Long> getOrgIdSet() {
        return orgIdSet;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public Set<Long> getEmployeeSet() {
        return employeeSet;
    }

    public Set<Long> getAttFileVId() {
        return attFileVId;
    }

    public Set<String> getBillNoSet() {
        return billNoSet;
    }

    public Set<String> getBillStatusSet() {
        return billStatusSet;
    }

    public Map<Boolean, Set<String>> getBillChangeStatusMap() {
        return billChangeStatusMap;
    }

    public List<String> getApplyTypeVal() {
        return applyTypeVal;
    }

    public Boolean getChange() {
        return change;
    }

    public Boolean getNewBill() {
        return newBill;
    }

    public Boolean getInvalid() {
        return invalid;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<BillQueryDateRangeParam> getBillQueryDateRangeParamList() {
        return billQueryDateRangeParamList;
    }

    public BillPermQueryParam getBillPermQueryParam() {
        return billPermQueryParam;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public String getProperties() {
        return properties;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /** The query period of one attendance file. */
    public static class BillQueryDateRangeParam {

        private Long attFileBoId;
        private Date startDate;
        private Date endDate;

        public Long getAttFileBoId() {
            return attFileBoId;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }
    }
}
