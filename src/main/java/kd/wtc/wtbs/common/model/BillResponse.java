/*
 * The answer of a bill check: whether it passed, its messages (the errors of a failed check, or
 * notes given with a pass), its warnings, the data it hands on and the validation result it was
 * made from.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.bill.validation.BillValidationMessage;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * Every factory goes through build(...). That sets success and data directly and sets the messages
 * through setMessage, so the message list is never null.
 */
public class BillResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private List<String> message = new ArrayList<>();
    /**
     * Defaults to true, so only of(...) or an explicit setter call makes a response report failed
     * warnings.
     */
    private boolean warningSuccess = true;
    private String warningInfo;
    private List<String> warnMessage = new ArrayList<>();
    private Object data;
    private BillValidationResult billValidationResult;

    public static BillResponse success() {
        // Gives success true, null data and an empty message list.
        return success(null, null);
    }

    public static BillResponse success(Object data) {
        return success(data, null);
    }

    public static BillResponse success(Object data, List<String> message) {
        return build(true, data, message);
    }

    public static BillResponse error(Object data, List<String> message) {
        return build(false, data, message);
    }

    /** A pass when the message is empty, else a failure with that message. */
    public static BillResponse emptyIsSuccess(String message) {
        // The failure carries no data and a one-element list from Collections.singletonList. That
        // list is immutable, so adding to getMessage() of such a response throws
        // UnsupportedOperationException.
        return WTCStringUtils.isEmpty(message) ? success() : error(null, Collections.singletonList(message));
    }

    /** The result's errors become the messages, its warnings the warnings, its data the data. */
    public static BillResponse of(BillValidationResult result) {
        // result must not be null. Its isSuccess(), custom data and error texts become success,
        // data and message.
        BillResponse response = build(result.isSuccess(), result.getCustomData(), texts(result.getErrorMessages()));
        response.setWarnMessage(texts(result.getWarningMessages()));
        // This is true only when the result has no warnings. For example, a result that passes
        // with two warnings gives success true, warningSuccess false and two warnMessage texts.
        response.setWarningSuccess(result.getWarningMessages().isEmpty());
        response.setBillValidationResult(result);
        return response;
    }

    private static BillResponse build(boolean success, Object data, List<String> message) {
        BillResponse response = new BillResponse();
        response.success = success;
        response.data = data;
        response.setMessage(message);
        return response;
    }

    private static List<String> texts(List<BillValidationMessage> messages) {
        // Keeps the order of the messages and takes getErrorMessage() from each, for warning
        // messages as well as errors.
        return messages.stream().map(BillValidationMessage::getErrorMessage).collect(Collectors.toList());
    }

    /** The first message, or null when there is none. */
    public String topErrMsg() {
        // For example, messages ["a", "b"] give "a". Because setMessage never stores null, an
        // empty list is the only case that returns null.
        return message.isEmpty() ? null : message.get(0);
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getMessage() {
        return message;
    }

    public void setMessage(List<String> message) {
        // A non-null list is kept by reference, so the caller and this response share it.
        this.message = message == null ? new ArrayList<>() : message;
    }

    public boolean isWarningSuccess() {
        return warningSuccess;
    }

    public void setWarningSuccess(boolean warningSuccess) {
        this.warningSuccess = warningSuccess;
    }

    public String getWarningInfo() {
        return warningInfo;
    }

    public void setWarningInfo(String warningInfo) {
        this.warningInfo = warningInfo;
    }

    public List<String> getWarnMessage() {
        return warnMessage;
    }

    public void setWarnMessage(List<String> warnMessage) {
        // Same rule as setMessage: null becomes a new empty list, and any other list is shared.
        this.warnMessage = warnMessage == null ? new ArrayList<>() : warnMessage;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public BillValidationResult getBillValidationResult() {
        return billValidationResult;
    }

    public void setBillValidationResult(BillValidationResult billValidationResult) {
        this.billValidationResult = billValidationResult;
    }

    @Override
    public String toString() {
        // Data, warningInfo and the validation result are left out of the text.
        return "BillResponse{success=" + success + ", message=" + message + ", warnMessage=" + warnMessage + '}';
    }
}
