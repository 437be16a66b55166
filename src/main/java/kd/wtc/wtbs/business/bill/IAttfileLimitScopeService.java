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
     * @param userId userId
     * @return true|false
     */
    boolean matchLimit(AttfileLimitScope attfileLimitScope, String userId);

    /**
     * 判断员工档案是否属于当前用户的档案管控范围
     * @param attfileLimitScope attfileLimitScope
     * @param userId            userId
     * @param ruleConditionValues ruleConditionValues
     * @return true|false
     */
    boolean matchLimit(AttfileLimitScope attfileLimitScope, String userId, RuleConditionValues ruleConditionValues);

    /**
     * 批量匹配规则
     * @param macthList macthList
     * @return result: Map <MatchRuleCal, 是否匹配>
     */
    Map<MatchRuleCal, Boolean> matchRuleCal(List<MatchRuleCal> macthList);

    /**
     * 处理 期间内的员工档案 使用批量查询方式
     * @param personIds personIds
     * @param orgIds    orgIds
     * @return <personId, AttfileLimitScope>
     */
    Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> personIds, List<Long> orgIds);

    /**
     * 处理 期间内的员工档案 使用批量查询方式
     * @param personIds personIds
     * @param orgIds    orgIds
     * @param startDate startDate
     * @param endDate   endDate
     * @return <personId, AttfileLimitScope>
     */
    Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> personIds, List<Long> orgIds, Date startDate, Date endDate);
}
