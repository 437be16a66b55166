// Stand-in for the platform: the SDK's event of a business-trip applied time: the attendance file,
// the entry, its shifts by day and the computed result, which a plug-in may replace.
package kd.sdk.wtc.wtam.business.applytime;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtam.business.applytime.bean.TpApplyTimeCalculateResult;

public class TpApplyTimeCalculateEventArgs {

    private final long attFileBoId;
    private final DynamicObject entry;
    private final Map<LocalDate, ?> shifts;
    private TpApplyTimeCalculateResult result;

    public TpApplyTimeCalculateEventArgs(long attFileBoId, DynamicObject entry, Map<LocalDate, ?> shifts,
                                         TpApplyTimeCalculateResult result) {
        this.attFileBoId = attFileBoId;
        this.entry = entry;
        this.shifts = shifts;
        this.result = result;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public DynamicObject getEntry() {
        return entry;
    }

    public Map<LocalDate, ?> getShifts() {
        return shifts;
    }

    public TpApplyTimeCalculateResult getResult() {
        return result;
    }

    public void setResult(TpApplyTimeCalculateResult result) {
        this.result = result;
    }
}
