/*
 * Where a time bucket lies against the day's shift; the code is what date-range rules compare
 * (param "timebucketposition").
 */
package kd.wtc.wtbs.common.enums;

public enum TimeBucketPositionEnum {

    /** Before the shift starts (班前). */
    BEFORE_SHIFT("1", "班前"),
    /** Inside the shift (班内). */
    IN_SHIFT("2", "班内"),
    /** After the shift ends (班后). */
    AFTER_SHIFT("3", "班后"),
    /** Outside any plan, e.g. a whole day off counted as non-plan time (非计划时间). */
    NON_PLAN_TIME("4", "非计划时间");

    private final String code;
    private final String name;

    TimeBucketPositionEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
