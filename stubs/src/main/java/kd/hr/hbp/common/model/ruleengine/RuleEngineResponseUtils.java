// Stand-in for the platform: reads a rule-engine response map (sceneNumber, responseCode,
// policyResults with policyNumber, ruleResults of ruleNumber and matchResults, defaultResults)
// into a SceneResult.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class RuleEngineResponseUtils {

    private RuleEngineResponseUtils() {
    }

    /** Null for a null response. */
    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        if (response == null) {
            return null;
        }
        List<PolicyResult> policies = new ArrayList<>();
        for (Map<String, Object> policy : list(response.get("policyResults"))) {
            List<RuleResult> rules = new ArrayList<>();
            for (Map<String, Object> rule : list(policy.get("ruleResults"))) {
                rules.add(new RuleResult((String) rule.get("ruleNumber"), (Map<String, Object>) rule.get("matchResults")));
            }
            policies.add(new PolicyResult((String) policy.get("policyNumber"), rules,
                    (Map<String, Object>) policy.get("defaultResults")));
        }
        Object code = response.get("responseCode");
        return new SceneResult((String) response.get("sceneNumber"), code == null ? null : String.valueOf(code), policies);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object value) {
        return value == null ? Collections.emptyList() : (List<Map<String, Object>>) value;
    }
}
