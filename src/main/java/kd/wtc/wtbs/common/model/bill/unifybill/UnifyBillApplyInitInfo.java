/*
 * One bill handed to the unified bill services: its id (0 for a bill not saved yet), the business
 * id of the person's attendance file, its entries, the bill row and how its times were entered.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillApplyInitInfo {

    private final long billId;
    private final long attFileBoId;
    private final List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList;
    private DynamicObject billDy;
    private UnifyBillExpandInfo expandInfo;

    /** billId is the bill's primary key value as the caller has it: null, a number or its text. */
    public UnifyBillApplyInitInfo(Object billId, long attFileBoId, List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList) {
        if (billId == null) {
            this.billId = 0L;
        } else if (billId instanceof Number) {
            this.billId = ((Number) billId).longValue();
        } else {
            this.billId = Long.parseLong(billId.toString());
        }
        this.attFileBoId = attFileBoId;
        this.entryInitInfoList = entryInitInfoList;
    }

    public long getBillId() {
        return billId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public List<UnifyBillApplyServiceEntryInitInfo> getEntryInitInfoList() {
        return entryInitInfoList;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public UnifyBillExpandInfo getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(UnifyBillExpandInfo expandInfo) {
        this.expandInfo = expandInfo;
    }
}
