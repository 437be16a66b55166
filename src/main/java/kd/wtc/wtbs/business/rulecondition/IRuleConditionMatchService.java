/*
 * The matcher of rule-condition retrievals. It evaluates each retrieval that still needs
 * matching (needExecuteMatch) against the conditions of its AccessDto and writes the outcome back
 * into the retrieval (matchResult, parameter values and results). The implementation belongs to
 * the wtbd app and is looked up by its class name through WTCAppContextHelper.getBean.
 */
package kd.wtc.wtbs.business.rulecondition;

import java.util.List;

public interface IRuleConditionMatchService {

    void matchRuleCondition(List<RuleConditionRetrieval> ruleConditionRetrievals);
}
