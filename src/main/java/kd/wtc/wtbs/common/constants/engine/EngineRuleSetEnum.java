/*
 * How a plan sets its rule (the ruleset of its wtp_ruleassociation row): by the rule engine ("2").
 */
package kd.wtc.wtbs.common.constants.engine;

public enum EngineRuleSetEnum {

    ENGINE("2");

    private final String val;

    EngineRuleSetEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
