/*
 * The kinds of attendance bill, single and batch, with the name the messages give them.
 */
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

/**
 * The first four constants are single bills and the last three their batch forms;
 * BillTypeEntityEnum and UnifyBillEnum refer to these constants to find a kind's entities.
 */
public enum BillTypeEnum {

    VACATIONBILL("休假", "BillTypeEnum_0"),
    EVECTIONBILL("出差", "BillTypeEnum_1"),
    OVERTIMEBILL("加班", "BillTypeEnum_2"),
    SUPPLEMENTBILL("补签", "BillTypeEnum_3"),
    VACATIONBILLBATCH("批量休假", "BillTypeEnum_4"),
    EVECTIONBILLBATCH("批量出差", "BillTypeEnum_5"),
    OVERTIMEBILLBATCH("批量加班", "BillTypeEnum_6");

    private final String billName;
    private final String resKey;

    BillTypeEnum(String billName, String resKey) {
        this.billName = billName;
        this.resKey = resKey;
    }

    /**
     * Looks up the localized name by resKey in the wtc-wtbs-common resources, with the Chinese
     * billName as the default text.
     */
    public String getBillName() {
        return ResManager.loadKDString(billName, resKey, "wtc-wtbs-common");
    }
}
