/*
 * Constants of the leave bill (wtabm_vaapply) of the leave app.
 */
package kd.wtc.wtbs.wtabm.common.constants;

public final class VaApplyConstants {

    /** The leave bill fields a BillApply is made from: head, attendance file and entry fields. */
    public static final String VABILL_PROPERTIES = "id,billno,parentid,employee,org,attfile,attfilebasef7,"
            + "entryentity.id,entryentity.entrystartdate,entryentity.entryenddate,entryentity.entryvatimeday,"
            + "entryentity.entryvatimehour,entryentity.entryvacationtype";

    private VaApplyConstants() {
    }
}
