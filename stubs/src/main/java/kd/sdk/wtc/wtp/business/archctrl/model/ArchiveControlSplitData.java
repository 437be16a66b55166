// Stand-in for the platform: the SDK's piece of a bill entry for archive control: the entry (index,
// row), attendance file, span with start and end methods, duty date, the earliest open business day
// of its period and whether the piece lies in archived (stored) days.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ArchiveControlSplitData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private long dataIndex;
    private long attfileBoId;
    private Date startDate;
    private String startMethod;
    private Date endDate;
    private String endMethod;
    private Date dutyDate;
    private DynamicObject entryDy;
    private Date minBizDate;
    private boolean storage;
    private String bizType;
    private Date operateTime;

    public static ArchiveControlSplitData of(long dataIndex, long attfileBoId, Date startDate, String startMethod,
                                             Date endDate, String endMethod, Date dutyDate) {
        ArchiveControlSplitData data = new ArchiveControlSplitData();
        data.dataIndex = dataIndex;
        data.attfileBoId = attfileBoId;
        data.startDate = startDate;
        data.startMethod = startMethod;
        data.endDate = endDate;
        data.endMethod = endMethod;
        data.dutyDate = dutyDate;
        return data;
    }

    /** The span lies inside start..end (both included). */
    public boolean hasFullyContainsBy(Date start, Date end) {
        return startDate.compareTo(start) >= 0 && endDate.compareTo(end) <= 0;
    }

    /** The span and start..end (both included) share a moment. */
    public boolean hasIntersectionWith(Date start, Date end) {
        return startDate.compareTo(end) <= 0 && endDate.compareTo(start) >= 0;
    }

    @Override
    public ArchiveControlSplitData clone() {
        try {
            return (ArchiveControlSplitData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getDataIndex() {
        return dataIndex;
    }

    public long getAttfileBoId() {
        return attfileBoId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(String startMethod) {
        this.startMethod = startMethod;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(String endMethod) {
        this.endMethod = endMethod;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public DynamicObject getEntryDy() {
        return entryDy;
    }

    public void setEntryDy(DynamicObject entryDy) {
        this.entryDy = entryDy;
    }

    public Date getMinBizDate() {
        return minBizDate;
    }

    public void setMinBizDate(Date minBizDate) {
        this.minBizDate = minBizDate;
    }

    public boolean isStorage() {
        return storage;
    }

    public void setStorage(boolean storage) {
        this.storage = storage;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }
}
