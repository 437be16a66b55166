/*
 * One bill as the unified bill services work it out: the bill row and the results of its entry
 * rows.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillResult {

    private DynamicObject billDy;
    private List<UnifyBillEntryResult> entryResultList = new ArrayList<>(4);

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public List<UnifyBillEntryResult> getEntryResultList() {
        return entryResultList;
    }

    public void setEntryResultList(List<UnifyBillEntryResult> entryResultList) {
        this.entryResultList = entryResultList;
    }
}
