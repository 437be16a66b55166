/*
 * The calculation entry of a bill type's rule: the field of an entry row that names the bill's
 * type (leave, trip or overtime type).
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleCalEntryEnum {

    VA("vacationtype"),
    TP("traveltype"),
    OT("ottype");

    private final String type;

    UnifyRuleCalEntryEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
