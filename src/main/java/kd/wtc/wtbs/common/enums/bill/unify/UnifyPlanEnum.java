/*
 * The plan entity of a bill type (the plan an attendance file's side table names), the plan's
 * field that holds its rule, and that rule.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyPlanEnum {

    VA("wtp_vacationplan", "vacationrule", UnifyRuleEnum.VA),
    TP("wtp_taplan", "tarule", UnifyRuleEnum.TP),
    OT("wtp_otplan", "otrule", UnifyRuleEnum.OT);

    private final String entityNumber;
    private final String fieldRuleInPlan;
    private final UnifyRuleEnum ruleEnum;

    UnifyPlanEnum(String entityNumber, String fieldRuleInPlan, UnifyRuleEnum ruleEnum) {
        this.entityNumber = entityNumber;
        this.fieldRuleInPlan = fieldRuleInPlan;
        this.ruleEnum = ruleEnum;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getFieldRuleInPlan() {
        return fieldRuleInPlan;
    }

    public UnifyRuleEnum getRuleEnum() {
        return ruleEnum;
    }
}
