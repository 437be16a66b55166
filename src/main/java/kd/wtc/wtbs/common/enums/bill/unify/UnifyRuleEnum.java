/*
 * The rule entity of each bill kind and the entry that holds its calculation rows.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleEnum {
    VA("wtp_vacationrule", UnifyRuleCalEntryEnum.VA),
    TP("wtp_tarule", UnifyRuleCalEntryEnum.TP),
    OT("wtp_otrule", UnifyRuleCalEntryEnum.OT);

    private final String entityNumber;
    private final UnifyRuleCalEntryEnum unifyRuleCalEntryEnum;

    UnifyRuleEnum(String entityNumber, UnifyRuleCalEntryEnum unifyRuleCalEntryEnum) {
        this.entityNumber = entityNumber;
        this.unifyRuleCalEntryEnum = unifyRuleCalEntryEnum;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getCalEntry() {
        return "entryentity";
    }

    public UnifyRuleCalEntryEnum getUnifyRuleCalEntryEnum() {
        return unifyRuleCalEntryEnum;
    }
}
