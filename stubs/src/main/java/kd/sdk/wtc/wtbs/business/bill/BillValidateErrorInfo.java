// Stand-in for the platform: the SDK's reason a bill entry failed: a code and the messages.
package kd.sdk.wtc.wtbs.business.bill;

import java.util.List;

public class BillValidateErrorInfo {

    private String failCode;
    private List<String> failReasonList;

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public void setFailReasonList(List<String> failReasonList) {
        this.failReasonList = failReasonList;
    }
}
