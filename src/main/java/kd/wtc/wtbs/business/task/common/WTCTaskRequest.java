/*
 * Holds the standard form of a task request: identity and origin fields, per-row detail maps,
 * category, app id, timeout, and three parameter maps. It implements Serializable, so a request
 * can be stored and rebuilt later. The task callback does this when it deserializes a stored
 * request to read extParams. Most setters carry @SdkDeprecated, while desc, category, timeout,
 * extParams and txParams have plain setters.
 */
package kd.wtc.wtbs.business.task.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @program: wtc
 * @description: 任务请求标准形式
 */

public class WTCTaskRequest implements Serializable {

    /**
     * A fixed serialVersionUID keeps compatible class changes from breaking the reading of
     * requests serialized earlier.
     */
    private static final long serialVersionUID = -6163145868836642549L;

    private long taskId;
    private boolean trial;
    private String version;
    private String source;
    private String desc;
    private long creatorId;
    /**
     * Each map in the list is one detail row, keyed by field name.
     */
    private List<Map<String, Object>> detail;

    private String category;
    private String appId;
    private int timeoutInSecond;
    private Map<String, Object> params;
    private Map<String, Object> extParams;
    /**
     * Lists of DynamicObject are grouped by string key, separate from the plain params and
     * extParams maps.
     */
    private Map<String, List<DynamicObject>> txParams;


    /**
     * Returns null both when params was never set and when the key is absent, so callers cannot
     * tell the two cases apart.
     */
    public Object getParam(String key) {
        if (params != null) {
            return params.get(key);
        }
        return null;
    }

    public long getTaskId() {
        return taskId;
    }
    @SdkDeprecated
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }


    public boolean isTrial() {
        return trial;
    }

    @SdkDeprecated
    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public String getVersion() {
        return version;
    }

    @SdkDeprecated
    public void setVersion(String version) {
        this.version = version;
    }

    public String getSource() {
        return source;
    }

    @SdkDeprecated
    public void setSource(String source) {
        this.source = source;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreatorId() {
        return creatorId;
    }

    @SdkDeprecated
    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public List<Map<String, Object>> getDetail() {
        return detail;
    }

    @SdkDeprecated
    public void setDetail(List<Map<String, Object>> detail) {
        this.detail = detail;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @SdkDeprecated
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getAppId() {
        return appId;
    }

    @SdkDeprecated
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getTimeoutInSecond() {
        return timeoutInSecond;
    }

    public void setTimeoutInSecond(int timeoutInSecond) {
        this.timeoutInSecond = timeoutInSecond;
    }

    /**
     * The text shows the identity fields, detail, category, appId and params. It leaves out
     * timeoutInSecond, extParams and txParams.
     */
    @Override
    public String toString() {
        return "WTCTaskRequest{" +
                "taskId=" + taskId +
                ", trial=" + trial +
                ", version='" + version + '\'' +
                ", source='" + source + '\'' +
                ", desc='" + desc + '\'' +
                ", creatorId=" + creatorId +
                ", detail=" + detail +
                ", category='" + category + '\'' +
                ", appId='" + appId + '\'' +
                ", params=" + params +
                '}';
    }

    public Map<String, Object> getExtParams() {
        return extParams;
    }

    public void setExtParams(Map<String, Object> extParams) {
        this.extParams = extParams;
    }

    public Map<String, List<DynamicObject>> getTxParams() {
        return txParams;
    }

    public void setTxParams(Map<String, List<DynamicObject>> txParams) {
        this.txParams = txParams;
    }
}
