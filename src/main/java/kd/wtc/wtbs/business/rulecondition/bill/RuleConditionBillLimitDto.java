/*
 * Carries the condition data for one group of bill records between rule-condition steps: the
 * matched rule calculations, a map from duty-info results to their matched calculations, and the
 * shared bill context. It holds no logic; each getter returns the reference last set, and every
 * field stays null until its setter is called.
 */
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

/**
 * 单据的分组集合内的条件基础结构体
 */
public class RuleConditionBillLimitDto {
    private List<MatchRuleCal> matchRuleCalLists;
    /**
     * Keyed by UnifyBillDutyInfoResult objects rather than ids, so lookups rely on that type's
     * equals and hashCode.
     */
    private Map<UnifyBillDutyInfoResult, List<MatchRuleCal>> ruleCalIdAndMatchRuleCalMap;
    private UnifyBillInfoContext unifyBillInfoContext;

    public List<MatchRuleCal> getMatchRuleCalLists() {
        return matchRuleCalLists;
    }

    public void setMatchRuleCalLists(List<MatchRuleCal> matchRuleCalLists) {
        this.matchRuleCalLists = matchRuleCalLists;
    }

    public Map<UnifyBillDutyInfoResult, List<MatchRuleCal>> getRuleCalIdAndMatchRuleCalMap() {
        return ruleCalIdAndMatchRuleCalMap;
    }

    public void setRuleCalIdAndMatchRuleCalMap(Map<UnifyBillDutyInfoResult, List<MatchRuleCal>> ruleCalIdAndMatchRuleCalMap) {
        this.ruleCalIdAndMatchRuleCalMap = ruleCalIdAndMatchRuleCalMap;
    }

    public UnifyBillInfoContext getUnifyBillInfoContext() {
        return unifyBillInfoContext;
    }

    public void setUnifyBillInfoContext(UnifyBillInfoContext unifyBillInfoContext) {
        this.unifyBillInfoContext = unifyBillInfoContext;
    }
}
