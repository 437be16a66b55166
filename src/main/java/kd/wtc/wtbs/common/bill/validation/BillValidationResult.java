/*
 * What a bill validation found: its error messages (the result succeeds when there are none), its
 * warning messages, and data the check hands on to its caller.
 */
package kd.wtc.wtbs.common.bill.validation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;

public class BillValidationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BillValidationMessage> messages = new ArrayList<>();
    private final List<BillValidationMessage> warningMessages = new ArrayList<>();
    private Object customData;

    public boolean isSuccess() {
        return messages.isEmpty();
    }

    public List<BillValidationMessage> getErrorMessages() {
        return messages;
    }

    /** Replaces the error messages. */
    public void setMessages(List<BillValidationMessage> messages) {
        this.messages = messages == null ? new ArrayList<>() : messages;
    }

    public List<BillValidationMessage> getWarningMessages() {
        return warningMessages;
    }

    public void addBillValidationMessage(BillValidationMessage message) {
        messages.add(message);
    }

    public void addEntryError(int index, long billId, long entryId, String errorMessage, BillValidFailEnum failEnum) {
        messages.add(new BillValidationMessage(index, billId, entryId, errorMessage, failEnum));
    }

    public void addEntryWarning(int index, long billId, long entryId, String warningMessage) {
        warningMessages.add(new BillValidationMessage(index, billId, entryId, warningMessage, null));
    }

    /** A bill-level error: its entry id is 0. */
    public void addMainEntityError(int index, long billId, String errorMessage, BillValidFailEnum failEnum) {
        addEntryError(index, billId, 0L, errorMessage, failEnum);
    }

    /** Adds the other result's messages after these; its data is taken only when this has none. */
    public void merge(BillValidationResult other) {
        if (other == null) {
            return;
        }
        messages.addAll(other.messages);
        warningMessages.addAll(other.warningMessages);
        if (customData == null) {
            customData = other.customData;
        }
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    @Override
    public String toString() {
        return "BillValidationResult{errors=" + messages + ", warnings=" + warningMessages + '}';
    }
}
