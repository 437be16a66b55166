/*
 * One condition to match (RuleConditionResultMatchService): the condition, the target value,
 * the result map the outcome is written into under the condition's name, and the admin-org
 * structure numbers by org business id that the "is or is below" operator compares.
 */
package kd.wtc.wtbs.business.daterange.access;

import java.util.Map;

public class RuleMatchParam {

    private ConditionDto dto;
    private Object targetParam;
    private Map<String, Boolean> resultMap;
    private Map<Long, String> ruleMatchAdminOrgInfos;

    public ConditionDto getDto() {
        return dto;
    }

    public void setDto(ConditionDto dto) {
        this.dto = dto;
    }

    public Object getTargetParam() {
        return targetParam;
    }

    public void setTargetParam(Object targetParam) {
        this.targetParam = targetParam;
    }

    public Map<String, Boolean> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<String, Boolean> resultMap) {
        this.resultMap = resultMap;
    }

    public Map<Long, String> getRuleMatchAdminOrgInfos() {
        return ruleMatchAdminOrgInfos;
    }

    public void setRuleMatchAdminOrgInfos(Map<Long, String> ruleMatchAdminOrgInfos) {
        this.ruleMatchAdminOrgInfos = ruleMatchAdminOrgInfos;
    }
}
