/*
 * The bill kinds the unified bill query reads, with the header fields it filters on: the start
 * and end date, the change flag, the flag of a bill that is not a change bill (for leave bills its
 * opposite), and the flag of a bill cancelled by a change. Supplement-sign bills (AD) have one
 * date and no change flags.
 */
package kd.wtc.wtbs.common.bill;

import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;

public enum BillQueryEnum {
    VA("startdate", "enddate", "ischange", "ischangebill", "isnotleave"),
    TP("startdate", "enddate", "ischange", "isnewbill", "isnottrip"),
    OT("startdate", "enddate", "ischange", "isnewbill", "iscancel"),
    AD("signdate", null, null, null, null);

    private final String sDate;
    private final String eDate;
    private final String isChange;
    private final String isNewBill;
    private final String isNotTrip;

    BillQueryEnum(String sDate, String eDate, String isChange, String isNewBill, String isNotTrip) {
        this.sDate = sDate;
        this.eDate = eDate;
        this.isChange = isChange;
        this.isNewBill = isNewBill;
        this.isNotTrip = isNotTrip;
    }

    /** The query kind of the same name as the unify bill kind, or null. */
    public static BillQueryEnum getWithUnifyBillEnum(UnifyBillEnum unifyBillEnum) {
        if (unifyBillEnum == null) {
            return null;
        }
        for (BillQueryEnum value : values()) {
            if (value.name().equals(unifyBillEnum.name())) {
                return value;
            }
        }
        return null;
    }

    public String getsDate() {
        return sDate;
    }

    public String geteDate() {
        return eDate;
    }

    public String getIsChange() {
        return isChange;
    }

    public String getIsNewBill() {
        return isNewBill;
    }

    public String getIsNotTrip() {
        return isNotTrip;
    }
}
