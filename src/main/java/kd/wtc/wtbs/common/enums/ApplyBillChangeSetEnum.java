/*
 * The fields of a bill kind's change setting that the apply-bill checks read: the entry listing
 * the types a change may switch to, the type field on it, whether the type may change, and which
 * times a change may alter.
 */
package kd.wtc.wtbs.common.enums;

public enum ApplyBillChangeSetEnum {
    VACATION("vacationtype"),
    BUSTRIP("traveltype");

    private final String type;

    ApplyBillChangeSetEnum(String type) {
        this.type = type;
    }

    public String getEntryentity() {
        return "entryentity";
    }

    public String getType() {
        return type;
    }

    public String getIstypechange() {
        return "istypechange";
    }

    public String getBgtimetype() {
        return "bgtimetype";
    }
}
