// Stand-in for the platform: the SDK's earliest business day still open per attendance file and period
// span, for an operation of a business type at a time.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class ArchiveControlDate implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Set<Long> attFileBoIds;
    private final Date operateTime;
    private final String bizType;
    private Map<Long, Map<DateRange, Date>> minBizDateMap;

    private ArchiveControlDate(Set<Long> attFileBoIds, Date operateTime, String bizType) {
        this.attFileBoIds = attFileBoIds;
        this.operateTime = operateTime;
        this.bizType = bizType;
    }

    public static ArchiveControlDate of(Set<Long> attFileBoIds, Date operateTime, String bizType) {
        return new ArchiveControlDate(attFileBoIds, operateTime, bizType);
    }

    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    public String getBizType() {
        return bizType;
    }

    public Map<Long, Map<DateRange, Date>> getMinBizDateMap() {
        return minBizDateMap;
    }

    public void setMinBizDateMap(Map<Long, Map<DateRange, Date>> minBizDateMap) {
        this.minBizDateMap = minBizDateMap;
    }
}
