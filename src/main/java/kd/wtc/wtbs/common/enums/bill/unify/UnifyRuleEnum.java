/*
 * The rule entity of a bill type and its calculation entry.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleEnum {

    /**
     * All three rules keep their calculation rows in an entry named entryentity; the linked
     * UnifyRuleCalEntryEnum gives the field names inside those rows.
     */
    VA("wtp_vacationrule", "entryentity", UnifyRuleCalEntryEnum.VA),
    TP("wtp_tarule", "entryentity", UnifyRuleCalEntryEnum.TP),
    OT("wtp_otrule", "entryentity", UnifyRuleCalEntryEnum.OT);

    private final String entityNumber;
    /**
     * Key of the entry collection on the rule entity, read before any row field.
     */
    private final String calEntry;
    private final UnifyRuleCalEntryEnum unifyRuleCalEntryEnum;

    UnifyRuleEnum(String entityNumber, String calEntry, UnifyRuleCalEntryEnum unifyRuleCalEntryEnum) {
        this.entityNumber = entityNumber;
        this.calEntry = calEntry;
        this.unifyRuleCalEntryEnum = unifyRuleCalEntryEnum;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getCalEntry() {
        return calEntry;
    }

    /**
     * Leads on to the same kind's base and change settings, so plan, rule, row and settings are
     * reached by getters alone.
     */
    public UnifyRuleCalEntryEnum getUnifyRuleCalEntryEnum() {
        return unifyRuleCalEntryEnum;
    }
}
