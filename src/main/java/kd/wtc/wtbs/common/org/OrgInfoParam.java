/*
 * The date range of an admin-org version query, handed to each batch of
 * WTCOrgQuerySupport.queryAdminOrgVersionByTimePeriodToMap.
 */
package kd.wtc.wtbs.common.org;

import java.util.Date;

public class OrgInfoParam {

    private final Date startDate;
    private final Date endDate;

    public OrgInfoParam(Date startDate, Date endDate) {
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
