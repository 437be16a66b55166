/*
 * The entities of each kind of bill: the list a bill list opens on, the self-service bill with its
 * list, and the self-service change bill. ER_BILL is the kind without entities here: a bill type
 * that none of the others name.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum BillTypeEntityEnum {

    VA_BILL(BillTypeEnum.VACATIONBILL, "wtabm_vaapply", "wtabm_vaapplyself", "wtabm_vaupdateself"),
    TP_BILL(BillTypeEnum.EVECTIONBILL, "wtam_busitripbill", "wtam_busitripselfbill", "wtam_busiselfbillchange"),
    OT_BILL(BillTypeEnum.OVERTIMEBILL, "wtom_overtimeapplybill", "wtom_otbillself", "wtom_otselfbillchange"),
    SUP_SIGN_BILL(BillTypeEnum.SUPPLEMENTBILL, "wtpm_supsignpc", "wtpm_supsignself", "wtpm_supsignselfchange"),
    VA_BATCH_BILL(BillTypeEnum.VACATIONBILLBATCH, "wtabm_batchvaapply", "wtabm_batchvaapply", "wtabm_batchvaupdate"),
    TP_BATCH_BILL(BillTypeEnum.EVECTIONBILLBATCH, "wtam_batchbusitrip", "wtam_batchbusitrip", "wtam_batchbusiupdate"),
    OT_BATCH_BILL(BillTypeEnum.OVERTIMEBILLBATCH, "wtom_batchotapply", "wtom_batchotapply", "wtom_batchotupdate"),
    ER_BILL(null, "", "", "");

    private final BillTypeEnum billType;
    private final String listEntityId;
    private final String selfEntityId;
    private final String selfChangeEntityId;

    BillTypeEntityEnum(BillTypeEnum billType, String listEntityId, String selfEntityId, String selfChangeEntityId) {
        this.billType = billType;
        this.listEntityId = listEntityId;
        this.selfEntityId = selfEntityId;
        this.selfChangeEntityId = selfChangeEntityId;
    }

    /** The entities of the bill type, ER_BILL for a type without them. */
    public static BillTypeEntityEnum getByBillType(BillTypeEnum billType) {
        for (BillTypeEntityEnum value : values()) {
            if (value.billType != null && value.billType == billType) {
                return value;
            }
        }
        return ER_BILL;
    }

    public String getListEntityId() {
        return listEntityId;
    }

    /** The self-service bill lists on its own entity. */
    public String getSelfListEntityId() {
        return selfEntityId;
    }

    public String getSelfEntityId() {
        return selfEntityId;
    }

    public String getSelfChangeEntityId() {
        return selfChangeEntityId;
    }
}
