// Stand-in for the platform SDK: extension point that fills extra rule-engine input fields.
package kd.sdk.wtc.wtp.business.ruleengine;

public interface RuleEngineInputParamExtPlugin {

    void onGenInputParam(OnGenRuleEngineInputParamEventArgs args);
}
