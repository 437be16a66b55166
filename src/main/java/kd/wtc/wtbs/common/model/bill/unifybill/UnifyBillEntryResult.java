/*
 * One entry row of a bill as the unified bill services work it out: which entry (entity key and
 * row index), the start of the range its duty dates are looked up in, and its duty dates.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UnifyBillEntryResult {

    private String entryKey;
    private int entryIndex;
    private Date dutyDateQueryStartTime;
    private List<UnifyBillDutyInfoResult> dutyInfos = new ArrayList<>(4);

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

    public Date getDutyDateQueryStartTime() {
        return dutyDateQueryStartTime;
    }

    public List<UnifyBillDutyInfoResult> getDutyInfos() {
        return dutyInfos;
    }

    public void setDutyInfos(List<UnifyBillDutyInfoResult> dutyInfos) {
        this.dutyInfos = dutyInfos;
    }
}
