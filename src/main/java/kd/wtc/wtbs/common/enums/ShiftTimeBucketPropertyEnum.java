/*
 * What the day's shift makes of a time bucket; the code is what date-range rules compare (param
 * "shifttimebucketproperty").
 */
package kd.wtc.wtbs.common.enums;

public enum ShiftTimeBucketPropertyEnum {

    /** Work time of the shift (工作时段). */
    WORK_TIME("1", "工作时段"),
    /** Rest time inside the shift (休息时段). */
    REST_TIME("2", "休息时段"),
    /** Time the shift does not plan (非计划时段). */
    NON_PLAN_TIME("3", "非计划时段");

    private final String code;
    private final String name;

    ShiftTimeBucketPropertyEnum(String code, String name) {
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
