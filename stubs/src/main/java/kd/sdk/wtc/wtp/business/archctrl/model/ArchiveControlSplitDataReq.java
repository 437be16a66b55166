// Stand-in for the platform: the SDK's request to split bill entries for archive control: the business
// type, when the operation happens, the pieces to split and extra params.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveControlSplitDataReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bizType;
    private Date operateTime;
    private List<ArchiveControlSplitData> originalSplitDatas;
    private final Map<String, Object> paramMap = new HashMap<>();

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

    public List<ArchiveControlSplitData> getOriginalSplitDatas() {
        return originalSplitDatas;
    }

    public void setOriginalSplitDatas(List<ArchiveControlSplitData> originalSplitDatas) {
        this.originalSplitDatas = originalSplitDatas;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }
}
