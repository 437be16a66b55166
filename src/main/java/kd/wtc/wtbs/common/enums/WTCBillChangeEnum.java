/*
 * The change (update) bills of each bill kind: the field that marks an entry as cancelled by the
 * change, and the field that points to the bill it changes.
 */
package kd.wtc.wtbs.common.enums;

public enum WTCBillChangeEnum {
    VA("isnotleave"),
    TP("isnottrip"),
    OT("iscancel");

    private final String cancelKey;

    WTCBillChangeEnum(String cancelKey) {
        this.cancelKey = cancelKey;
    }

    public String getCancelKey() {
        return cancelKey;
    }

    public String getPARENT() {
        return "parent";
    }
}
