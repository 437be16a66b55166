/*
 * Which bill check a validation message failed.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum BillValidFailEnum {

    /** A required field is empty. */
    BILL_MUST,
    /** A duration that must be larger than zero is not. */
    LARGETZERO,
    /** The start or end method is illegal or does not fit the other. */
    METHOD,
    /** The bill's time does not fit the time step. */
    TIMESTEP,
    MINTIME,
    MAXTIME,
    /** The bill overlaps another bill's period. */
    OVERLAPPING,
    /** No plan (scheme) applies to the bill. */
    SCHEME,
    /** The bill breaks its plan's rule. */
    RULE,
    ADVANCE_AND_AFTER,
    MAX_LIMIT_ADVANCE,
    START_DATERANGE,
    END_DATERANGE,
    ARCHIVE_CONTROL,
    ATTFILE_BO_BSED,
    FROZEN,
    SUSPEND,
    WORK_EXPERINCE,
    /** A change bill changes what its settings do not allow. */
    CHANGESET,
    /** The time is not inside a shift. */
    INSHIFT,
    CROSSSHIFT,
    OVER24INONEBILL,
    EACHDATESHIFT,
    TP_FROM,
    TP_TO,
    TP_REASON,
    TP_TRIPTOOL
}
