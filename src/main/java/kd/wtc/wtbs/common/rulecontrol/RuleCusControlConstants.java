/*
 * The marker the rule-control services implement; they use none of its members, so it declares
 * none.
 */
package kd.wtc.wtbs.common.rulecontrol;

public interface RuleCusControlConstants {
}
