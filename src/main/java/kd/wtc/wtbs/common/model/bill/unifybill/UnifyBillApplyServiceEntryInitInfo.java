/*
 * One bill entry handed to the unified bill services: its id, the range its duty dates are looked
 * up in, the attendance type it needs, which entry it is (key and index) and how its times were
 * entered.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillApplyServiceEntryInitInfo {

    private final Object entryId;
    private final Date dutyDateQueryStartTime;
    private final Date dutyDateQueryEndTime;
    private final long needMatchTypeId;
    private DynamicObject billEntryDy;
    private String entryKey;
    private int entryIndex;
    private UnifyBillExpandInfo expandInfo;

    public UnifyBillApplyServiceEntryInitInfo(Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        this(null, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId);
    }

    public UnifyBillApplyServiceEntryInitInfo(Object entryId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                              long needMatchTypeId) {
        this.entryId = entryId;
        this.dutyDateQueryStartTime = dutyDateQueryStartTime;
        this.dutyDateQueryEndTime = dutyDateQueryEndTime;
        this.needMatchTypeId = needMatchTypeId;
    }

    public Object getEntryId() {
        return entryId;
    }

    public Date getDutyDateQueryStartTime() {
        return dutyDateQueryStartTime;
    }

    public Date getDutyDateQueryEndTime() {
        return dutyDateQueryEndTime;
    }

    public long getNeedMatchTypeId() {
        return needMatchTypeId;
    }

    /** The entry row, when the caller handed one over; null otherwise. */
    public DynamicObject getBillEntryDy() {
        return billEntryDy;
    }

    public void setBillEntryDy(DynamicObject billEntryDy) {
        this.billEntryDy = billEntryDy;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public UnifyBillExpandInfo getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(UnifyBillExpandInfo expandInfo) {
        this.expandInfo = expandInfo;
    }
}
