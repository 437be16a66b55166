// Stand-in for the platform: the data status of a history-model version: temporary, to take
// effect (starts later), effecting (valid), discarded.
package kd.hr.hbp.common.constants.history;

public enum HisModelDataStatusEnum {

    TEMP("-1"),
    TO_BE_EFFECT("0"),
    EFFECTING("1"),
    DISCARDED("-2");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
