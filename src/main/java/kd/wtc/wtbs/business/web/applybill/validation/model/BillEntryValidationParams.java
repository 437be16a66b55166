/*
 * Carries the single entry row to validate, together with its bill, the attendance file BoId and
 * the row's position; AbstractBillService reads all four when a check service is built.
 */
package kd.wtc.wtbs.business.web.applybill.validation.model;

import kd.bos.dataentity.entity.DynamicObject;

public class BillEntryValidationParams {

    private long attFileBoId; // 考勤档案BoId
    private DynamicObject billDy; // 单据数据包
    private DynamicObject billEntryDy; // 单据分录数据包
    private int rowIndex;          // 分录行号



    /**
     * Fields are set only here and there are no setters, so an instance does not change once made.
     */
    public BillEntryValidationParams(long attFileBoId, DynamicObject billDy, DynamicObject billEntryDy, int rowIndex) {
        this.attFileBoId = attFileBoId;
        this.billDy = billDy;
        this.billEntryDy = billEntryDy;
        this.rowIndex = rowIndex;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public DynamicObject getBillEntryDy() {
        return billEntryDy;
    }

    public int getRowIndex() {
        return rowIndex;
    }

}
