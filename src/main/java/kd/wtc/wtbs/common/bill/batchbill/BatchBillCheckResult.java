/*
 * What a batch bill check found: whether all bills passed, the ids of the failed ones, the error
 * and warning messages, and the checked bills.
 */
package kd.wtc.wtbs.common.bill.batchbill;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * allSuccess is set on its own, and nothing here keeps it in step with failDataIds or
 * failMessages, so the code that fills the result must set both.
 */
public class BatchBillCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean allSuccess;
    /**
     * These lists start empty rather than null, and the getters hand out the live lists, so
     * callers may add to them directly; a setter can still put null in their place.
     */
    private List<Long> failDataIds = new ArrayList<>();
    private List<String> failMessages = new ArrayList<>();
    private List<String> warnMessages = new ArrayList<>();
    private List<DynamicObject> data = new ArrayList<>();

    public boolean isAllSuccess() {
        return allSuccess;
    }

    public void setAllSuccess(boolean allSuccess) {
        this.allSuccess = allSuccess;
    }

    public List<Long> getFailDataIds() {
        return failDataIds;
    }

    public void setFailDataIds(List<Long> failDataIds) {
        this.failDataIds = failDataIds;
    }

    public List<String> getFailMessages() {
        return failMessages;
    }

    public void setFailMessages(List<String> failMessages) {
        this.failMessages = failMessages;
    }

    public List<String> getWarnMessages() {
        return warnMessages;
    }

    public void setWarnMessages(List<String> warnMessages) {
        this.warnMessages = warnMessages;
    }

    /**
     * Returns the same list that setData stored, not a copy.
     */
    public List<DynamicObject> getListOfData() {
        return data;
    }

    public void setData(List<DynamicObject> data) {
        this.data = data;
    }
}
