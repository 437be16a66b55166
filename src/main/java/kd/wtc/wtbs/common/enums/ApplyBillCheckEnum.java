/*
 * The bills the apply-bill checks run on, with the fields they read: the attendance file on the
 * bill, and on each entry the start and end date, how each was entered, the attendance type and
 * the owning date. The FORM kinds are the same bills checked from their entry form.
 */
package kd.wtc.wtbs.common.enums;

public enum ApplyBillCheckEnum {
    VACATION("entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod", "entryvacationtype",
            "entryowndate", ApplyBillBaseSetEnum.VACATION, ApplyBillChangeSetEnum.VACATION),
    VACATIONFORM("entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod", "entryvacationtype",
            "entryowndate", ApplyBillBaseSetEnum.VACATION, ApplyBillChangeSetEnum.VACATION),
    BUSTRIP("startdate", "enddate", "startmethod", "endmethod", "busitriptype",
            "owndate", ApplyBillBaseSetEnum.BUSTRIP, ApplyBillChangeSetEnum.BUSTRIP),
    BUSTRIPFORM("startdate", "enddate", "startmethod", "endmethod", "busitriptype",
            "owndate", ApplyBillBaseSetEnum.BUSTRIP, ApplyBillChangeSetEnum.BUSTRIP);

    private final String startDate;
    private final String endDate;
    private final String startMethod;
    private final String endMethod;
    private final String type;
    private final String owndate;
    private final ApplyBillBaseSetEnum applyBillBaseSetEnum;
    private final ApplyBillChangeSetEnum applyBillChangeSetEnum;

    ApplyBillCheckEnum(String startDate, String endDate, String startMethod, String endMethod, String type,
                       String owndate, ApplyBillBaseSetEnum applyBillBaseSetEnum,
                       ApplyBillChangeSetEnum applyBillChangeSetEnum) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.startMethod = startMethod;
        this.endMethod = endMethod;
        this.type = type;
        this.owndate = owndate;
        this.applyBillBaseSetEnum = applyBillBaseSetEnum;
        this.applyBillChangeSetEnum = applyBillChangeSetEnum;
    }

    public String getAttfile() {
        return "attfile";
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public String getType() {
        return type;
    }

    public String getOwndate() {
        return owndate;
    }

    public ApplyBillBaseSetEnum getApplyBillBaseSetEnum() {
        return applyBillBaseSetEnum;
    }

    public ApplyBillChangeSetEnum getApplyBillChangeSetEnum() {
        return applyBillChangeSetEnum;
    }
}
