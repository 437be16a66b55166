/*
 * Names shared by the rule-control services: the page cache keys (and key prefixes, joined to a
 * control key with '_') they keep a form's rule-control state under, and the names of the data
 * they send to the custom rule control.
 */
package kd.wtc.wtbs.common.rulecontrol;

public interface RuleCusControlConstants {

    String CACHE_SCENE_USE_CFG = "configItemArgs";
    String CACHE_SCENE_USE_CFG_INITED = "scene_usecfg_init";
    String CACHE_ALL_CONTROL_KEY = "allRuleControlKey";
    String CACHE_SHOW_DATE_CONTROL_KEY = "cusRuleControlKey";
    String CACHE_PREFIX_CONDITION_RULE_ID = "conditionRuleId_";
    String CACHE_PREFIX_EXPRESS_VALUE = "expressValue_";
    String CACHE_PREFIX_REPLACE_TEXT = "replaceText_";
    String CACHE_PREFIX_COMPARISON_OPERATORS = "comparisonOperators_";
    String CACHE_PREFIX_INITED = "inited";
    String CACHE_PREFIX_PAGE_STATE = "pageState";
    String CACHE_PREFIX_ASSIGN_LOGIC_TYPE = "cusAssignLogicType";

    String CONTROL_DATA_VALUE = "value";
    String CONTROL_DATA_CLEAR_ALL = "clearAll";
    String CONTROL_DATA_DATE = "date";
    String CONTROL_DATA_PAGE_STATE = "pageState";
}
