/*
 * The base-setting entity of each bill kind and the fields on it that hold the apply-period
 * limits: for applying in advance, after the fact and at the latest in advance, whether the limit
 * is controlled, its unit and its offset.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyBaseSetEnum {
    VA("wtp_vabaseset"),
    TP("wtp_travelmeter"),
    OT("wtp_otbaseset");

    private final String entityNumber;

    UnifyBaseSetEnum(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getFieldAdvanceNeedInBaseSet() {
        return "isadvanceapply";
    }

    public String getFieldAdvanceUnitInBaseSet() {
        return "advanceunit";
    }

    public String getFieldAdvanceNumberInBaseSet() {
        return "advancenumber";
    }

    public String getFieldAfterNeedInBaseSet() {
        return "isafterapply";
    }

    public String getFieldAfterUnitInBaseSet() {
        return "afterunit";
    }

    public String getFieldAfterNumberInBaseSet() {
        return "afternumber";
    }

    public String getFieldMaxAdvanceNeedInBaseSet() {
        return "islateadvanceapple";
    }

    public String getFieldMaxAdvanceUnitInBaseSet() {
        return "lateadvanceunit";
    }

    public String getFieldMaxAdvanceNumberInBaseSet() {
        return "lateadvancenumber";
    }
}
