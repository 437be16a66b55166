/*
 * A sub-entry of a lactation leave entry: one span, start and end date-time.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.io.Serializable;
import java.util.Date;

public class VaBillSubEntryVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date startDateTime;
    private Date endDateTime;

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }
}
