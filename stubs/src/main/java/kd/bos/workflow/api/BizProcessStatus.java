// Stand-in for the platform: the state of a running workflow process of a business key.
package kd.bos.workflow.api;

import java.io.Serializable;

public class BizProcessStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String processStatus;
    private final String currentNodeName;

    public BizProcessStatus(String processStatus, String currentNodeName) {
        this.processStatus = processStatus;
        this.currentNodeName = currentNodeName;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public String getCurrentNodeName() {
        return currentNodeName;
    }
}
