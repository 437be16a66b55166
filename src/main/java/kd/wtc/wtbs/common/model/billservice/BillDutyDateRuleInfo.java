/*
 * One bill entry and date whose rule is looked up: the attendance file (its version on the date
 * and its current row), the plan, the bill, the entry key and index, the bill's type, whether the
 * date-range conditions are checked, and the rule found with its calculation entries that apply.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Every field is mutable and starts empty: object fields null, numbers 0 and the flag false, so a
 * reader must not take a 0 id or a null rule as a looked-up result until a setter has run.
 */
public class BillDutyDateRuleInfo {

    private long attFileBoId;
    /**
     * Held by reference; a caller that later changes the same Date object changes this query date
     * too.
     */
    private Date queryDate;
    private DynamicObject attFileVersionDy;
    private DynamicObject currentAttFileBoDy;
    private DynamicObject planDy;
    private DynamicObject billDy;
    private String entryKey;
    /**
     * Defaults to 0, which is also the index of a first entry, so an entry index that was never
     * set reads as the first entry.
     */
    private int entryIndex;
    private long typeId;
    /**
     * False by default, so the date-range conditions are skipped unless a caller turns this on.
     */
    private boolean checkDateRange;
    /**
     * Stays null when no rule is set; ruleCalList has its own setter, so the two can disagree if
     * only one of them runs.
     */
    private DynamicObject ruleDy;
    /**
     * Null until set, and the setter keeps the given list itself, so the getter returns that same
     * list for callers to read or change.
     */
    private List<DynamicObject> ruleCalList;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public DynamicObject getAttFileVersionDy() {
        return attFileVersionDy;
    }

    public void setAttFileVersionDy(DynamicObject attFileVersionDy) {
        this.attFileVersionDy = attFileVersionDy;
    }

    public DynamicObject getCurrentAttFileBoDy() {
        return currentAttFileBoDy;
    }

    public void setCurrentAttFileBoDy(DynamicObject currentAttFileBoDy) {
        this.currentAttFileBoDy = currentAttFileBoDy;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public void setPlanDy(DynamicObject planDy) {
        this.planDy = planDy;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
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

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public boolean isCheckDateRange() {
        return checkDateRange;
    }

    public void setCheckDateRange(boolean checkDateRange) {
        this.checkDateRange = checkDateRange;
    }

    public DynamicObject getRuleDy() {
        return ruleDy;
    }

    public void setRuleDy(DynamicObject ruleDy) {
        this.ruleDy = ruleDy;
    }

    public List<DynamicObject> getRuleCalList() {
        return ruleCalList;
    }

    public void setRuleCalList(List<DynamicObject> ruleCalList) {
        this.ruleCalList = ruleCalList;
    }

}
