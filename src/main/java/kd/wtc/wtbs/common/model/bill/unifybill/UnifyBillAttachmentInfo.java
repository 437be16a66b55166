/*
 * The attachments of one bill as the unified bill services found them, and whether each fits the
 * capacity the caller allowed for it (same order as the capacities).
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;
import java.util.Map;

public class UnifyBillAttachmentInfo {

    private final List<Map<String, Object>> attachments;
    private final List<Boolean> capacityPassed;

    public UnifyBillAttachmentInfo(List<Map<String, Object>> attachments, List<Boolean> capacityPassed) {
        this.attachments = attachments;
        this.capacityPassed = capacityPassed;
    }

    public List<Map<String, Object>> getAttachments() {
        return attachments;
    }

    public List<Boolean> getCapacityPassed() {
        return capacityPassed;
    }
}
