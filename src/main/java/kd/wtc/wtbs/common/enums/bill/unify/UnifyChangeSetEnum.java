/*
 * The change-setting entity of each bill kind: the dated settings that say how a bill of that kind
 * may be changed.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyChangeSetEnum {
    VA("wtp_vachangeset"),
    TP("wtp_tachangeset"),
    OT("wtp_otchangeset");

    private final String entityNumber;

    UnifyChangeSetEnum(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
