/*
 * The result of starting one task in the background: the request's task id, a warning to show, and
 * whether the start was refused for a business reason or by a system error, with its message.
 */
package kd.wtc.wtbs.business.task.base;

import java.io.Serializable;

public class BootTaskRes implements Serializable {

    private static final long serialVersionUID = 8731026598231647052L;

    private long requestTaskId;
    private String warnMsg;
    private boolean bizError;
    private boolean sysError;
    private String errMsg;

    public long getRequestTaskId() {
        return requestTaskId;
    }

    public void setRequestTaskId(long requestTaskId) {
        this.requestTaskId = requestTaskId;
    }

    public String getWarnMsg() {
        return warnMsg;
    }

    public void setWarnMsg(String warnMsg) {
        this.warnMsg = warnMsg;
    }

    public void markBizError(String errMsg) {
        this.bizError = true;
        this.errMsg = errMsg;
    }

    public void markSysError(String errMsg) {
        this.sysError = true;
        this.errMsg = errMsg;
    }

    public boolean isBizError() {
        return bizError;
    }

    public boolean isSysError() {
        return sysError;
    }

    public boolean isSuccess() {
        return !bizError && !sysError;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
