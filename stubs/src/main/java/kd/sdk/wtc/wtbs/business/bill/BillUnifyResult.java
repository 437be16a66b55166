// Stand-in for the platform: the SDK's result of checking one bill: success, the bill and the
// reasons its entries failed, by entry row index.
package kd.sdk.wtc.wtbs.business.bill;

import java.util.List;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;

public class BillUnifyResult {

    private final boolean success;
    private final DynamicObject billDyn;
    private TreeMap<Integer, List<BillValidateErrorInfo>> billValidateErrorInfo;

    public BillUnifyResult(boolean success, DynamicObject billDyn,
                           TreeMap<Integer, List<BillValidateErrorInfo>> billValidateErrorInfo) {
        this.success = success;
        this.billDyn = billDyn;
        this.billValidateErrorInfo = billValidateErrorInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public DynamicObject getBillDyn() {
        return billDyn;
    }

    public TreeMap<Integer, List<BillValidateErrorInfo>> getBillValidateErrorInfo() {
        return billValidateErrorInfo;
    }

    public void setBillValidateErrorInfo(TreeMap<Integer, List<BillValidateErrorInfo>> billValidateErrorInfo) {
        this.billValidateErrorInfo = billValidateErrorInfo;
    }
}
