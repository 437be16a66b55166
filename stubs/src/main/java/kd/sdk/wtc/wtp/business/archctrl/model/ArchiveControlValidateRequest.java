// Stand-in for the platform: an SDK archive-control validation request: the business type, when the
// operation happens, the items, whether only the storage (archived-to) date is checked, and extra params.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveControlValidateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bizType;
    private Date operateTime;
    private List<ArchiveControlItem> archiveControlItems = new ArrayList<>();
    private boolean onlyCheckStorage;
    private final Map<String, Object> paramMap = new HashMap<>();

    public ArchiveControlValidateRequest() {
    }

    public ArchiveControlValidateRequest(String bizType, Date operateTime,
                                         List<ArchiveControlItem> archiveControlItems) {
        this.bizType = bizType;
        this.operateTime = operateTime;
        this.archiveControlItems = archiveControlItems;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    public List<ArchiveControlItem> getArchiveControlItems() {
        return archiveControlItems;
    }

    public void setArchiveControlItems(List<ArchiveControlItem> archiveControlItems) {
        this.archiveControlItems = archiveControlItems;
    }

    public boolean isOnlyCheckStorage() {
        return onlyCheckStorage;
    }

    public void setOnlyCheckStorage(boolean onlyCheckStorage) {
        this.onlyCheckStorage = onlyCheckStorage;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }
}
