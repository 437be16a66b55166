// Stand-in for the platform: one thing the SDK's archive control validates: a data row (its index,
// object, bill and entry seq) of an attendance file over a span of business days.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ArchiveControlItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long dataIndex;
    private Long attFileBoId;
    private final DateRange bizDateRange;
    private DynamicObject dataObj;
    private long billId;
    private int seq;

    private ArchiveControlItem(long dataIndex, long attFileBoId, DateRange bizDateRange) {
        this.dataIndex = dataIndex;
        this.attFileBoId = attFileBoId;
        this.bizDateRange = bizDateRange;
    }

    public static ArchiveControlItem ofRange(long dataIndex, long attFileBoId, Date startDate, Date endDate) {
        return new ArchiveControlItem(dataIndex, attFileBoId, DateRange.of(startDate, endDate));
    }

    public static ArchiveControlItem ofDay(long dataIndex, long attFileBoId, Date date) {
        return ofRange(dataIndex, attFileBoId, date, date);
    }

    public long getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(long dataIndex) {
        this.dataIndex = dataIndex;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public DateRange getBizDateRange() {
        return bizDateRange;
    }

    public boolean isOneDay() {
        return bizDateRange != null && bizDateRange.isOneDay();
    }

    public DynamicObject getDataObj() {
        return dataObj;
    }

    public void setDataObj(DynamicObject dataObj) {
        this.dataObj = dataObj;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    /** The entry row's index in its bill. */
    public void setSeq(int seq) {
        this.seq = seq;
    }
}
