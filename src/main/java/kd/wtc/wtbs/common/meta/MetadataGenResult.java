/*
 * The outcome of form metadata generation: success with the form's id and number, or an error
 * with its messages and, where one applies, an error code.
 */
package kd.wtc.wtbs.common.meta;

import java.util.ArrayList;
import java.util.List;

public class MetadataGenResult {

    private boolean success;
    private int errorCode;
    private String entityId;
    private String entityNumber;
    private final List<String> msgList = new ArrayList<>();

    public static MetadataGenResult success() {
        MetadataGenResult result = new MetadataGenResult();
        result.success = true;
        return result;
    }

    public static MetadataGenResult error() {
        return new MetadataGenResult();
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<String> getMsgList() {
        return msgList;
    }
}
