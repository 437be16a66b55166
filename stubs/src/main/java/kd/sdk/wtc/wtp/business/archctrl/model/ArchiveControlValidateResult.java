// Stand-in for the platform: an SDK archive-control failure of an item: type 0 the days are archived
// (stored up to storageTo), type 1 their period's deadline has passed; failDateRange holds the failing days.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.io.Serializable;
import java.util.Date;

public class ArchiveControlValidateResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArchiveControlItem item;
    private Long dataIndex;
    private Long attFileBoId;
    private int validateType;
    private Date storageTo;
    private Date deadline;
    private DateRange failDateRange;

    public ArchiveControlItem getItem() {
        return item;
    }

    public void setItem(ArchiveControlItem item) {
        this.item = item;
    }

    public Long getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(Long dataIndex) {
        this.dataIndex = dataIndex;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public int getValidateType() {
        return validateType;
    }

    public void setValidateType(int validateType) {
        this.validateType = validateType;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    public DateRange getFailDateRange() {
        return failDateRange;
    }

    public void setFailDateRange(DateRange failDateRange) {
        this.failDateRange = failDateRange;
    }
}
