/*
 * One message of a bill validation: the bill, the entry (0 for a bill-level message) and its row
 * index, the text and the check that failed.
 */
package kd.wtc.wtbs.common.bill.validation;

import java.io.Serializable;

import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;

/**
 * All fields are settable and the ids are primitives, so an unset bill or entry id reads as 0, not
 * null.
 */
public class BillValidationMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The row index of the failed entry, as passed by the caller; nothing here checks its range.
     */
    private int index;
    private long billId;
    /**
     * 0 marks a bill-level message, which is what BillValidationResult.addMainEntityError passes,
     * so no real entry id may be 0.
     */
    private long billEntryId;
    private String errorMessage;
    /**
     * Null for warnings, because BillValidationResult.addEntryWarning creates them without a fail
     * kind.
     */
    private BillValidFailEnum billValidFailEnum;

    /**
     * The no-arg form leaves the ids at 0 and the text and fail kind null, for filling through the
     * setters.
     */
    public BillValidationMessage() {
    }

    public BillValidationMessage(int index, long billId, long billEntryId, String errorMessage,
                                 BillValidFailEnum billValidFailEnum) {
        this.index = index;
        this.billId = billId;
        this.billEntryId = billEntryId;
        this.errorMessage = errorMessage;
        this.billValidFailEnum = billValidFailEnum;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public BillValidFailEnum getBillValidFailEnum() {
        return billValidFailEnum;
    }

    public void setBillValidFailEnum(BillValidFailEnum billValidFailEnum) {
        this.billValidFailEnum = billValidFailEnum;
    }

    @Override
    public String toString() {
        // A null text or fail kind prints as "null" rather than failing.
        return "BillValidationMessage{index=" + index + ", billId=" + billId + ", billEntryId=" + billEntryId
                + ", errorMessage=" + errorMessage + ", failEnum=" + billValidFailEnum + '}';
    }
}
