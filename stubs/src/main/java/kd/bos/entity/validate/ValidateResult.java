// Stand-in for the platform: the messages of validators, with the custom data they feed back to
// the operation; the results of several validators are merged into one (addValidateError).
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

    private final List<OperateErrorInfo> errors = new ArrayList<>();
    private final Map<String, String> feedbackCusOpData = new LinkedHashMap<>();

    public void addErrorInfo(OperateErrorInfo info) {
        errors.add(info);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errors;
    }

    public Map<String, String> getFeedbackCusOpData() {
        return feedbackCusOpData;
    }

    /** Adds the messages and custom data of a validator's result to this one. */
    public void addValidateError(String validatorKey, ValidateResult result) {
        errors.addAll(result.errors);
        feedbackCusOpData.putAll(result.feedbackCusOpData);
    }
}
