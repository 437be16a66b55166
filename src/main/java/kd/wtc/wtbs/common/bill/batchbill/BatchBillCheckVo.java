/*
 * One chunk of batch bills sent to a check service: the bills to check.
 */
package kd.wtc.wtbs.common.bill.batchbill;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BatchBillCheckVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<DynamicObject> billDys;

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }
}
