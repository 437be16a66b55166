/*
 * The fields of a bill kind's base setting that the apply-bill checks read: the boolean flags of
 * the bill fields that must be entered, the check level of the start and end dates, the minimum
 * apply time and its unit.
 */
package kd.wtc.wtbs.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ApplyBillBaseSetEnum {
    VACATION("isreasonrequired", "isneedenclosure"),
    BUSTRIP("isreasonrequired", "isvehicle", "isplace", "isneedenclosure");

    private final List<String> mustInput;

    ApplyBillBaseSetEnum(String... mustInput) {
        this.mustInput = Collections.unmodifiableList(Arrays.asList(mustInput));
    }

    public List<String> getMustInput() {
        return mustInput;
    }

    public String getAuditbegindate() {
        return "auditbegindate";
    }

    public String getAuditenddate() {
        return "auditenddate";
    }

    public String getMinApplyTime() {
        return "minapplytime";
    }

    public String getUnit() {
        return "unit";
    }
}
