/*
 * The field names of the leave bill (wtabm_vaapply) for the archive-control checks.
 */
package kd.wtc.wtbs.common.archctrl;

/**
 * Answers every getter of the interface with a fixed string and keeps no state, so all instances
 * are interchangeable, and a check handed one through BillArchiveControlCheckParam reads leave
 * bills by these names.
 */
public class VaBillEntityProp implements IBillEntityProp {

    @Override
    public String getEntityNumber() {
        return "wtabm_vaapply";
    }

    @Override
    public String getArchCtrlBizType() {
        return "acvabill";
    }

    @Override
    public String getChangeProp() {
        return "ischange";
    }

    /**
     * The leave bill's link to the changed bill is "parentid", not the trip bill's "parent".
     */
    @Override
    public String getParentProp() {
        return "parentid";
    }

    @Override
    public String getEntryParentIdProp() {
        return "entryparentid";
    }

    @Override
    public String getIsNotProp() {
        return "isnotleave";
    }

    /**
     * All five date and day-part names here carry the "entry" prefix, where the trip bill's names
     * have none.
     */
    @Override
    public String getStartDateProp() {
        return "entrystartdate";
    }

    @Override
    public String getEndDateProp() {
        return "entryenddate";
    }

    @Override
    public String getStartMethodProp() {
        return "entrystartmethod";
    }

    @Override
    public String getEndMethodProp() {
        return "entryendmethod";
    }

    @Override
    public String getOwnDateProp() {
        return "entryowndate";
    }
}
