/*
 * Leave types that bills handle apart; vaType is the value of the leave entry's special type.
 */
package kd.wtc.wtbs.common.enums.bill.va;

public enum SpecialVaTypeEnum {

    /** Lactation leave (哺乳假): its time is the spans of its sub-entries. */
    LACTATION_TYPE("1");

    public final String vaType;

    SpecialVaTypeEnum(String vaType) {
        this.vaType = vaType;
    }
}
