/*
 * The field names of the business trip bill (wtam_busitripbill) for the archive-control checks.
 */
package kd.wtc.wtbs.common.archctrl;

/**
 * Answers every getter of the interface with a fixed string and keeps no state, so all instances
 * are interchangeable, and a check handed one through BillArchiveControlCheckParam reads trip
 * bills by these names.
 */
public class TpBillEntityProp implements IBillEntityProp {

    @Override
    public String getEntityNumber() {
        return "wtam_busitripbill";
    }

    @Override
    public String getArchCtrlBizType() {
        return "acbubill";
    }

    @Override
    public String getChangeProp() {
        return "ischange";
    }

    /**
     * Trip bills link to the changed bill through "parent", where the leave bill uses "parentid".
     */
    @Override
    public String getParentProp() {
        return "parent";
    }

    @Override
    public String getEntryParentIdProp() {
        return "entryparentid";
    }

    @Override
    public String getIsNotProp() {
        return "isnottrip";
    }

    /**
     * The trip bill's date and day-part names carry no "entry" prefix, unlike the leave bill's
     * names.
     */
    @Override
    public String getStartDateProp() {
        return "startdate";
    }

    @Override
    public String getEndDateProp() {
        return "enddate";
    }

    @Override
    public String getStartMethodProp() {
        return "startmethod";
    }

    @Override
    public String getEndMethodProp() {
        return "endmethod";
    }

    @Override
    public String getOwnDateProp() {
        return "owndate";
    }
}
