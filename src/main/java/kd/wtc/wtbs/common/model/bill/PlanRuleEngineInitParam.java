/*
 * What one batch of plan rule-engine requests shares: the files and people asked about, the date
 * span, each plan's policy and scene, and the fields queried per entity for the scenes.
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanRuleEngineInitParam {

    private Set<Long> attFileBoIds;
    private Set<Long> attPersonBoIds;
    private Date beginDate;
    private Date endDate;
    private Map<Long, DynamicObject> planPolicyMap;
    private Map<Long, DynamicObject> planSceneMap;
    private final Map<String, String> sceneQueryFieldMap = new HashMap<>(8);

    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(Set<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public Set<Long> getAttPersonBoIds() {
        return attPersonBoIds;
    }

    public void setAttPersonBoIds(Set<Long> attPersonBoIds) {
        this.attPersonBoIds = attPersonBoIds;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /** Plan id to its policy (brm_policy_edit row). */
    public Map<Long, DynamicObject> getPlanPolicyMap() {
        return planPolicyMap;
    }

    public void setPlanPolicyMap(Map<Long, DynamicObject> planPolicyMap) {
        this.planPolicyMap = planPolicyMap;
    }

    /** Plan id to the scene of its policy (brm_scene row). */
    public Map<Long, DynamicObject> getPlanSceneMap() {
        return planSceneMap;
    }

    public void setPlanSceneMap(Map<Long, DynamicObject> planSceneMap) {
        this.planSceneMap = planSceneMap;
    }

    /** Entity number to the fields queried for it. */
    public Map<String, String> getSceneQueryFieldMap() {
        return sceneQueryFieldMap;
    }
}
