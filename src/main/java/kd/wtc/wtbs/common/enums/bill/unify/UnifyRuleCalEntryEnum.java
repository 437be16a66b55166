/*
 * The fields of one calculation row of a bill kind's rule: the attendance type it serves, the
 * condition it holds for (description), the policy, and the base and change settings it points
 * to, with the entities those settings live in.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleCalEntryEnum {
    VA("vacationtype", UnifyBaseSetEnum.VA, UnifyChangeSetEnum.VA),
    TP("traveltype", UnifyBaseSetEnum.TP, UnifyChangeSetEnum.TP),
    OT("ottype", UnifyBaseSetEnum.OT, UnifyChangeSetEnum.OT);

    private final String type;
    private final UnifyBaseSetEnum baseSetEnum;
    private final UnifyChangeSetEnum changeSetEnum;

    UnifyRuleCalEntryEnum(String type, UnifyBaseSetEnum baseSetEnum, UnifyChangeSetEnum changeSetEnum) {
        this.type = type;
        this.baseSetEnum = baseSetEnum;
        this.changeSetEnum = changeSetEnum;
    }

    public String getType() {
        return type;
    }

    public String getCalCulDes() {
        return "calculdes";
    }

    public String getAttPolicy() {
        return "attpolicy";
    }

    public String getBaseSet() {
        return "baseset";
    }

    public String getFieldChangeSetInRule() {
        return "changeset";
    }

    public UnifyBaseSetEnum getBaseSetEnum() {
        return baseSetEnum;
    }

    public UnifyChangeSetEnum getChangeSetEnum() {
        return changeSetEnum;
    }
}
