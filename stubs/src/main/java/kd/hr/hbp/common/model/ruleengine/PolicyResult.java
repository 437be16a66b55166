// Stand-in for the platform: what one policy of a rule-engine scene returned: the results of the
// rules whose condition held, or its default results.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;
import java.util.Map;

public class PolicyResult {

    private final String policyNumber;
    private final List<RuleResult> ruleResults;
    private final Map<String, Object> defaultResults;

    public PolicyResult(String policyNumber, List<RuleResult> ruleResults, Map<String, Object> defaultResults) {
        this.policyNumber = policyNumber;
        this.ruleResults = ruleResults;
        this.defaultResults = defaultResults;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }
}
