/*
 * The date range and select fields of a position history query, handed to each batch of
 * WTCPositionQuerySupport.queryPositionHisVersion.
 */
package kd.wtc.wtbs.business.position;

import java.util.Date;

public class PositionQueryParam {

    private final Date startDate;
    private final Date endDate;
    private final String selectField;

    public PositionQueryParam(Date startDate, Date endDate, String selectField) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.selectField = selectField;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getSelectField() {
        return selectField;
    }
}
