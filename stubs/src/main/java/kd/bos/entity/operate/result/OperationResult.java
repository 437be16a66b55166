// Stand-in for the platform: the result of an operation: success, the rows it went through, its
// message and the validators' messages and fed-back custom data.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.ValidateResult;

public class OperationResult {

    private boolean success;
    private int billCount;
    private String message;
    private List<Object> successPkIds = new ArrayList<>();
    private final ValidateResult validateResult = new ValidateResult();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<>(validateResult.getAllErrorInfo());
    }

    /** The custom data the validators fed back. */
    public Map<String, String> getCustomData() {
        return validateResult.getFeedbackCusOpData();
    }

    /** Whether a workflow asks the user to pick the next assignees; the stand-in runs no workflow. */
    public boolean isNeedWfAssignPersons() {
        return false;
    }
}
