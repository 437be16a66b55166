/*
 * The recognition result of one attached file: its uid, whether it was recognized, and the
 * messages by kind ("content", "errorMsg").
 */
package kd.wtc.wtbs.common.ai.agent;

import java.util.List;
import java.util.Map;

public class AIFileRecognizeResult {

    private String fileUID;
    private boolean status;
    private Map<String, List<String>> msg;

    public String getFileUID() {
        return fileUID;
    }

    public void setFileUID(String fileUID) {
        this.fileUID = fileUID;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Map<String, List<String>> getMsg() {
        return msg;
    }

    public void setMsg(Map<String, List<String>> msg) {
        this.msg = msg;
    }
}
