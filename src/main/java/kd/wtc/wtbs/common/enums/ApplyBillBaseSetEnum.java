/*
 * The fields of an apply bill kind's base setting that the bill checks read: the check levels of
 * the start and end dates ("A" error, "B" warning, other none), the minimum apply time, the time
 * unit ("A" days, otherwise hours) and the flags of the entry fields that must be filled.
 */
package kd.wtc.wtbs.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ApplyBillBaseSetEnum {

    BUSTRIP("auditbegindate", "auditenddate", "minapplytime", "unit",
            "isreasonrequired", "isvehicle", "isplace", "isneedenclosure");

    private final String auditbegindate;
    private final String auditenddate;
    private final String minApplyTime;
    private final String unit;
    private final List<String> mustInput;

    ApplyBillBaseSetEnum(String auditbegindate, String auditenddate, String minApplyTime, String unit,
                         String... mustInput) {
        this.auditbegindate = auditbegindate;
        this.auditenddate = auditenddate;
        this.minApplyTime = minApplyTime;
        this.unit = unit;
        this.mustInput = Collections.unmodifiableList(Arrays.asList(mustInput));
    }

    public String getAuditbegindate() {
        return auditbegindate;
    }

    public String getAuditenddate() {
        return auditenddate;
    }

    public String getMinApplyTime() {
        return minApplyTime;
    }

    public String getUnit() {
        return unit;
    }

    /** The must-input flags, in the order the checks test them. */
    public List<String> getMustInput() {
        return mustInput;
    }
}
