package kd.wtc.wtbs.business.bill;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;

/**
 * 考勤档案管控范围匹配及档案版本查询
 */
public interface IAttfileLimitScopeService {

    /**
     * 判断员工档案是否属于当前用户的档案管控范围
     * @param attfileLimitScope attfileLimitScope
     * @param conditionJson conditionJson
     * @return true|false
     */
    boolean matchLimit(AttfileLimitScope attfileLimitScope, String conditionJson);

    /**
     * 判断员工档案是否属于当前用户的档案管控范围
     * @param attfileLimitScope attfileLimitScope
     * @param conditionJson     conditionJson
     * @param ruleConditionValues ruleConditionValues
     * @return true|false
     */
    boolean matchLimit(AttfileLimitScope attfileLimitScope, String conditionJson, RuleConditionValues ruleConditionValues);

    /**
     * 批量匹配规则
     * @param matchRuleCalList matchRuleCalList
     * @return result: Map <MatchRuleCal, 是否匹配>
     */
    Map<MatchRuleCal, Boolean> matchRuleCal(List<MatchRuleCal> matchRuleCalList);

    /**
     * 处理 期间内的员工档案 使用批量查询方式
     * @param idSet          idSet
     * @param employeeIdList employeeIdList
     * @return <personId, AttfileLimitScope>
     */
    Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> idSet, List<Long> employeeIdList);

    /**
     * 处理 期间内的员工档案 使用批量查询方式
     * @param idSet          idSet
     * @param employeeIdList employeeIdList
     * @param startDate startDate
     * @param endDate   endDate
     * @return <personId, AttfileLimitScope>
     */
    Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> idSet, List<Long> employeeIdList, Date startDate, Date endDate);
}
