/*
 * One entry row of a bill as the unified bill services work it out: which entry (entity key and
 * row index), the range its duty dates are looked up in and the attendance type it needs (both
 * from its init info), how its times were entered, and what the per-entry steps found: the
 * rostered shifts around the range, whether a duty date was found (or why not), its duty dates,
 * the base setting chosen for it, its frozen days and its archive-control failures.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResult;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class UnifyBillEntryResult {

    private String entryKey;
    private int entryIndex;
    private Date dutyDateQueryStartTime;
    private Date dutyDateQueryEndTime;
    private long needMatchTypeId;
    private DynamicObject billEntryDy;
    private UnifyBillExpandInfo expandInfo;
    private List<Tuple<DutyShift, Shift>> dutyShiftRange;
    private Boolean haveCorrectDuty;
    private ApplyBillDutyDateErrorEnum billDutyDateErrorEnum;
    private List<UnifyBillDutyInfoResult> dutyInfos = new ArrayList<>(4);
    private DynamicObject matchedBaseSet;
    private Map<Date, Tuple<Date, Date>> frozenInfo;
    private int archiveControlValidateIndex;
    private List<ArchiveControlValidateResult> archiveControlValidateResults;

    public UnifyBillEntryResult() {
    }

    public UnifyBillEntryResult(UnifyBillApplyServiceEntryInitInfo initInfo) {
        this.entryKey = initInfo.getEntryKey();
        this.entryIndex = initInfo.getEntryIndex();
        this.dutyDateQueryStartTime = initInfo.getDutyDateQueryStartTime();
        this.dutyDateQueryEndTime = initInfo.getDutyDateQueryEndTime();
        this.needMatchTypeId = initInfo.getNeedMatchTypeId();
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

    public Date getDutyDateQueryStartTime() {
        return dutyDateQueryStartTime;
    }

    public Date getDutyDateQueryEndTime() {
        return dutyDateQueryEndTime;
    }

    public long getNeedMatchTypeId() {
        return needMatchTypeId;
    }

    public DynamicObject getBillEntryDy() {
        return billEntryDy;
    }

    public void setBillEntryDy(DynamicObject billEntryDy) {
        this.billEntryDy = billEntryDy;
    }

    public UnifyBillExpandInfo getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(UnifyBillExpandInfo expandInfo) {
        this.expandInfo = expandInfo;
    }

    /** Each rostered day around the range with its shift; null until the shift-range step ran. */
    public List<Tuple<DutyShift, Shift>> getDutyShiftRange() {
        return dutyShiftRange;
    }

    public void setDutyShiftRange(List<Tuple<DutyShift, Shift>> dutyShiftRange) {
        this.dutyShiftRange = dutyShiftRange;
    }

    public Boolean getHaveCorrectDuty() {
        return haveCorrectDuty;
    }

    public void setHaveCorrectDuty(Boolean haveCorrectDuty) {
        this.haveCorrectDuty = haveCorrectDuty;
    }

    public ApplyBillDutyDateErrorEnum getBillDutyDateErrorEnum() {
        return billDutyDateErrorEnum;
    }

    public void setBillDutyDateErrorEnum(ApplyBillDutyDateErrorEnum billDutyDateErrorEnum) {
        this.billDutyDateErrorEnum = billDutyDateErrorEnum;
    }

    public List<UnifyBillDutyInfoResult> getDutyInfos() {
        return dutyInfos;
    }

    public void setDutyInfos(List<UnifyBillDutyInfoResult> dutyInfos) {
        this.dutyInfos = dutyInfos;
    }

    public DynamicObject getMatchedBaseSet() {
        return matchedBaseSet;
    }

    public void setMatchedBaseSet(DynamicObject matchedBaseSet) {
        this.matchedBaseSet = matchedBaseSet;
    }

    /** Each frozen day of the range -> the frozen span it lies in; null until the frozen step ran. */
    public Map<Date, Tuple<Date, Date>> getFrozenInfo() {
        return frozenInfo;
    }

    public void setFrozenInfo(Map<Date, Tuple<Date, Date>> frozenInfo) {
        this.frozenInfo = frozenInfo;
    }

    public int getArchiveControlValidateIndex() {
        return archiveControlValidateIndex;
    }

    public void setArchiveControlValidateIndex(int archiveControlValidateIndex) {
        this.archiveControlValidateIndex = archiveControlValidateIndex;
    }

    public List<ArchiveControlValidateResult> getArchiveControlValidateResults() {
        return archiveControlValidateResults;
    }

    public void setArchiveControlValidateResults(List<ArchiveControlValidateResult> archiveControlValidateResults) {
        this.archiveControlValidateResults = archiveControlValidateResults;
    }
}
