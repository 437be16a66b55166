/*
 * A matcher taking three arguments, e.g. (condition, target value, result map) in
 * RuleConditionResultMatchService, which writes its outcome into the third argument.
 */
package kd.wtc.wtbs.business.rulecondition;

@FunctionalInterface
public interface ThreeFunction<A, B, C> {

    void apply(A a, B b, C c);
}
