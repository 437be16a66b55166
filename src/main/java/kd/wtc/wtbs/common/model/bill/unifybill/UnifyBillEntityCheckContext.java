/*
 * The one bill entry a check runs on: the bill, the entry row, its index and the entry key.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillEntityCheckContext {

    private final DynamicObject billDy;
    private final DynamicObject entryDy;
    private final int rowIndex;
    private final String entryKey;

    public UnifyBillEntityCheckContext(DynamicObject billDy, DynamicObject entryDy, int rowIndex, String entryKey) {
        this.billDy = billDy;
        this.entryDy = entryDy;
        this.rowIndex = rowIndex;
        this.entryKey = entryKey;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public DynamicObject getEntryDy() {
        return entryDy;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getEntryKey() {
        return entryKey;
    }
}
