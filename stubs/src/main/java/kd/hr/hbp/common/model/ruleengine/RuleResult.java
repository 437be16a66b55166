// Stand-in for the platform: what one rule of a rule-engine policy returned.
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

public class RuleResult {

    private final String ruleNumber;
    private final Map<String, Object> matchResults;

    public RuleResult(String ruleNumber, Map<String, Object> matchResults) {
        this.ruleNumber = ruleNumber;
        this.matchResults = matchResults;
    }

    public String getRuleNumber() {
        return ruleNumber;
    }

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }
}
