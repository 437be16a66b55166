/*
 * Where a bill type keeps its rule: the bill type, the plan's rule field, the rule entity, the
 * rule's calculation entry, and the entry fields holding the condition (as JSON) and the type.
 */
package kd.wtc.wtbs.common.model.billservice;

public class BillRuleField {

    private final String billType;
    private final String ruleInPlan;
    private final String ruleEntityName;
    private final String ruleCalEntryKeyName;
    private final String limitJsonKeyName;
    private final String typeKeyName;

    public BillRuleField(String billType, String ruleInPlan, String ruleEntityName, String ruleCalEntryKeyName,
            String limitJsonKeyName, String typeKeyName) {
        this.billType = billType;
        this.ruleInPlan = ruleInPlan;
        this.ruleEntityName = ruleEntityName;
        this.ruleCalEntryKeyName = ruleCalEntryKeyName;
        this.limitJsonKeyName = limitJsonKeyName;
        this.typeKeyName = typeKeyName;
    }

    public String getBillType() {
        return billType;
    }

    public String getRuleInPlan() {
        return ruleInPlan;
    }

    public String getRuleEntityName() {
        return ruleEntityName;
    }

    public String getRuleCalEntryKeyName() {
        return ruleCalEntryKeyName;
    }

    public String getLimitJsonKeyName() {
        return limitJsonKeyName;
    }

    public String getTypeKeyName() {
        return typeKeyName;
    }

}
