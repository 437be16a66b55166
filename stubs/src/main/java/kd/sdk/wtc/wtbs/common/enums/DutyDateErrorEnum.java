// Stand-in for the platform SDK: why a bill's duty date could not be matched, as a plug-in sees it.
package kd.sdk.wtc.wtbs.common.enums;

public enum DutyDateErrorEnum {

    EMPTYSTARTDATE("emptystartdate"),
    START_END_ERROR("startenderror"),
    OVER_24("over24"),
    NOSHIFT("noshift"),
    CROSSSHIFT("crossshift"),
    UN_KNOW_ERROR("unknowerror");

    private final String key;

    DutyDateErrorEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** Null for an unknown key. */
    public static DutyDateErrorEnum getEnumByKey(String key) {
        for (DutyDateErrorEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
