/*
 * Why a bill's duty date could not be matched; the keys are those of the SDK's DutyDateErrorEnum,
 * so an error passes to plug-ins and back by key.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum ApplyBillDutyDateErrorEnum {

    EMPTYSTARTDATE("emptystartdate"),
    START_END_ERROR("startenderror"),
    OVER_24("over24"),
    NOSHIFT("noshift"),
    CROSSSHIFT("crossshift"),
    UN_KNOW_ERROR("unknowerror");

    private final String key;

    ApplyBillDutyDateErrorEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** Null for an unknown key. */
    public static ApplyBillDutyDateErrorEnum getEnumByKey(String key) {
        for (ApplyBillDutyDateErrorEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
