/*
 * One plan rule-engine request as it is worked on: the question (file version, shift, plan,
 * date), the policy, business unit and filter conditions of the plan, the scene's input and
 * output parameter names, the input objects by input name, the engine's response with its match
 * results, and the rule boids and rule versions they lead to.
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanRuleEngineRequestParam {

    private DynamicObject attFile;
    private DynamicObject shift;
    private DynamicObject plan;
    private Date date;
    private Long policyId;
    private String buNumber;
    private List<String> filterConditionList;
    private Map<String, String> sceneInputParamMap;
    private Map<String, String> sceneOutputParamMap;
    private Map<String, DynamicObject> requestParamMap;
    private Map<String, Object> responseMap;
    private List<Map<String, Object>> matchResultList;
    private Set<Long> ruleBoIds;
    private List<DynamicObject> rule;

    public DynamicObject getAttFile() {
        return attFile;
    }

    public void setAttFile(DynamicObject attFile) {
        this.attFile = attFile;
    }

    public void setShift(DynamicObject shift) {
        this.shift = shift;
    }

    public DynamicObject getPlan() {
        return plan;
    }

    public void setPlan(DynamicObject plan) {
        this.plan = plan;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public List<String> getFilterConditionList() {
        return filterConditionList;
    }

    public void setFilterConditionList(List<String> filterConditionList) {
        this.filterConditionList = filterConditionList;
    }

    /** Entity number to the scene's input name for it. */
    public Map<String, String> getSceneInputParamMap() {
        return sceneInputParamMap;
    }

    public void setSceneInputParamMap(Map<String, String> sceneInputParamMap) {
        this.sceneInputParamMap = sceneInputParamMap;
    }

    public void setSceneOutputParamMap(Map<String, String> sceneOutputParamMap) {
        this.sceneOutputParamMap = sceneOutputParamMap;
    }

    public Map<String, DynamicObject> getRequestParamMap() {
        return requestParamMap;
    }

    public void setRequestParamMap(Map<String, DynamicObject> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }

    public Map<String, Object> getResponseMap() {
        return responseMap;
    }

    public void setResponseMap(Map<String, Object> responseMap) {
        this.responseMap = responseMap;
    }

    public List<Map<String, Object>> getMatchResultList() {
        return matchResultList;
    }

    public void setMatchResultList(List<Map<String, Object>> matchResultList) {
        this.matchResultList = matchResultList;
    }

    public Set<Long> getRuleBoIds() {
        return ruleBoIds;
    }

    public void setRuleBoIds(Set<Long> ruleBoIds) {
        this.ruleBoIds = ruleBoIds;
    }

    /** The versions of the matched rules. */
    public List<DynamicObject> getRule() {
        return rule;
    }

    public void setRule(List<DynamicObject> rule) {
        this.rule = rule;
    }
}
