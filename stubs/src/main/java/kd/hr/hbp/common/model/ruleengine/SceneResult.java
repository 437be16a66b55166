// Stand-in for the platform: a rule-engine response of one scene: its response code and the
// results of its policies.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;

public class SceneResult {

    private final String sceneNumber;
    private final String responseCode;
    private final List<PolicyResult> policyResults;

    public SceneResult(String sceneNumber, String responseCode, List<PolicyResult> policyResults) {
        this.sceneNumber = sceneNumber;
        this.responseCode = responseCode;
        this.policyResults = policyResults;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }
}
