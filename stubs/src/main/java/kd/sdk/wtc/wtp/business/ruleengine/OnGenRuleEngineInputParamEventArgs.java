// Stand-in for the platform SDK: the rule-engine input of one plan and date, the extension keys
// a plug-in may fill and the map it fills them in.
package kd.sdk.wtc.wtp.business.ruleengine;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class OnGenRuleEngineInputParamEventArgs {

    private final Date date;
    private final String sceneNumber;
    private final long planVersionId;
    private final Map<String, Object> inputParam;
    private final Set<String> extendKeys;
    private final Map<String, Object> extendMap;

    public OnGenRuleEngineInputParamEventArgs(Date date, String sceneNumber, long planVersionId,
            Map<String, Object> inputParam, Set<String> extendKeys, Map<String, Object> extendMap) {
        this.date = date;
        this.sceneNumber = sceneNumber;
        this.planVersionId = planVersionId;
        this.inputParam = inputParam;
        this.extendKeys = extendKeys;
        this.extendMap = extendMap;
    }

    public Date getDate() {
        return date;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public long getPlanVersionId() {
        return planVersionId;
    }

    public Map<String, Object> getInputParam() {
        return inputParam;
    }

    public Set<String> getExtendKeys() {
        return extendKeys;
    }

    public Map<String, Object> getExtendMap() {
        return extendMap;
    }
}
