/*
 * One duty date of a bill entry as the unified bill services work it out: the attendance file
 * version, rostered shift, plan, rule and rule calculation that hold on that day, the base and
 * change settings of that calculation (and, on a pre-holiday check, every calculation and base
 * setting the rule offers), the attendance types of the rule's calculations, whether the file is
 * not stopped on that day, whether the current user is the file's own person, and the apply-period
 * limits. The rule-condition matching keys its matched rule calculations by this object
 * (identity).
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class UnifyBillDutyInfoResult {

    private Date dutyDate;
    private DynamicObject attFileVersion;
    private DutyShift dutyShift;
    private Shift shift;
    private DynamicObject matchPlanDy;
    private DynamicObject matchRuleDy;
    private DynamicObject matchRuleCalDy;
    private final List<DynamicObject> allRuleCalRuleDys = new ArrayList<>(4);
    private final List<DynamicObject> allBaseSetDys = new ArrayList<>(4);
    private final List<Long> ruleCalIds = new ArrayList<>(4);
    private DynamicObject matchBaseSet;
    private DynamicObject matchChangeSet;
    private Boolean checkSuspendResult;
    private Boolean dutyAuth;
    private UnifyBillAdvanceAfterInfo advanceAfterInfo;

    public UnifyBillDutyInfoResult() {
    }

    public UnifyBillDutyInfoResult(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public DynamicObject getAttFileVersion() {
        return attFileVersion;
    }

    public void setAttFileVersion(DynamicObject attFileVersion) {
        this.attFileVersion = attFileVersion;
    }

    public DutyShift getDutyShift() {
        return dutyShift;
    }

    public void setDutyShift(DutyShift dutyShift) {
        this.dutyShift = dutyShift;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public DynamicObject getMatchPlanDy() {
        return matchPlanDy;
    }

    public void setMatchPlanDy(DynamicObject matchPlanDy) {
        this.matchPlanDy = matchPlanDy;
    }

    public DynamicObject getMatchRuleDy() {
        return matchRuleDy;
    }

    public void setMatchRuleDy(DynamicObject matchRuleDy) {
        this.matchRuleDy = matchRuleDy;
    }

    public DynamicObject getMatchRuleCalDy() {
        return matchRuleCalDy;
    }

    public void setMatchRuleCalDy(DynamicObject matchRuleCalDy) {
        this.matchRuleCalDy = matchRuleCalDy;
    }

    /** Every condition-matched calculation of the rule, kept on a pre-holiday check. */
    public List<DynamicObject> getAllRuleCalRuleDys() {
        return allRuleCalRuleDys;
    }

    /** The base setting of each of those calculations. */
    public List<DynamicObject> getAllBaseSetDys() {
        return allBaseSetDys;
    }

    /** Records the attendance type of one calculation the rule offers. */
    public void addRuleCalId(long ruleCalTypeId) {
        ruleCalIds.add(ruleCalTypeId);
    }

    public DynamicObject getMatchBaseSet() {
        return matchBaseSet;
    }

    public void setMatchBaseSet(DynamicObject matchBaseSet) {
        this.matchBaseSet = matchBaseSet;
    }

    public DynamicObject getMatchChangeSet() {
        return matchChangeSet;
    }

    public void setMatchChangeSet(DynamicObject matchChangeSet) {
        this.matchChangeSet = matchChangeSet;
    }

    public Boolean getCheckSuspendResult() {
        return checkSuspendResult;
    }

    public void setCheckSuspendResult(Boolean checkSuspendResult) {
        this.checkSuspendResult = checkSuspendResult;
    }

    public Boolean getDutyAuth() {
        return dutyAuth;
    }

    public void setDutyAuth(Boolean dutyAuth) {
        this.dutyAuth = dutyAuth;
    }

    public UnifyBillAdvanceAfterInfo getAdvanceAfterInfo() {
        return advanceAfterInfo;
    }

    public void setAdvanceAfterInfo(UnifyBillAdvanceAfterInfo advanceAfterInfo) {
        this.advanceAfterInfo = advanceAfterInfo;
    }
}
