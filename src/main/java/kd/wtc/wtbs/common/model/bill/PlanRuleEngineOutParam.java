/*
 * The rule-engine answer for one plan, file version and date: the matched rule versions, the one
 * valid on the date, and the engine's match results.
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanRuleEngineOutParam {

    /**
     * Plain mutable holder: every field stays null until its setter is called, and nothing here
     * checks that rule lies within rules.
     */
    private DynamicObject plan;
    private Date date;
    /**
     * The attendance file version the question was asked for, beside the plan and date that
     * complete the key of this answer.
     */
    private DynamicObject attFileDy;
    private DynamicObject rule;
    /**
     * Several versions can match; rule is kept apart from them as the one valid on the date.
     */
    private List<DynamicObject> rules;
    /**
     * Each map is one raw match result from the engine, kept untyped; the keys are set by whoever
     * fills it.
     */
    private List<Map<String, Object>> matchResultList;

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

    public DynamicObject getAttFileDy() {
        return attFileDy;
    }

    public void setAttFileDy(DynamicObject attFileDy) {
        this.attFileDy = attFileDy;
    }

    public DynamicObject getRule() {
        return rule;
    }

    public void setRule(DynamicObject rule) {
        this.rule = rule;
    }

    public List<DynamicObject> getRules() {
        return rules;
    }

    public void setRules(List<DynamicObject> rules) {
        this.rules = rules;
    }

    public List<Map<String, Object>> getMatchResultList() {
        return matchResultList;
    }

    public void setMatchResultList(List<Map<String, Object>> matchResultList) {
        this.matchResultList = matchResultList;
    }
}
