/*
 * The cycle settings that turn a date into a period label: the assignment unit and the date
 * pattern of the day label.
 */
package kd.wtc.wtbs.business.model;

import java.text.SimpleDateFormat;

import kd.wtc.wtbs.business.cirenum.AssignUnitEnum;

public class CircleConfigVo {

    private final AssignUnitEnum assignUnit;
    private final String datePattern;

    public CircleConfigVo(AssignUnitEnum assignUnit, String datePattern) {
        this.assignUnit = assignUnit;
        this.datePattern = datePattern;
    }

    public AssignUnitEnum getAssignUnit() {
        return assignUnit;
    }

    public SimpleDateFormat getCusDefSdf(String pattern) {
        return new SimpleDateFormat(pattern);
    }

    /** The configured day pattern, yyyy-MM-dd when none is set. */
    public SimpleDateFormat userDefSdf() {
        return new SimpleDateFormat(datePattern == null ? "yyyy-MM-dd" : datePattern);
    }
}
