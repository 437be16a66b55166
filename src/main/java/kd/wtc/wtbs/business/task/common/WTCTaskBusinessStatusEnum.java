/*
 * Business outcome of a calculation or match task, as the business rows show it; getSign is the
 * code written into their status field (calstatus, matchstatus).
 */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskBusinessStatusEnum {

    UNEXECUTED("A"),
    RUNNING("B"),
    SUCCEED("C"),
    HALFSUCCEED("D"),
    FAILED("E");

    private final String sign;

    WTCTaskBusinessStatusEnum(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
