/*
 * A label value worked out only when the label is really recorded.
 */
package kd.wtc.wtbs.business.task.trace;

@FunctionalInterface
public interface LabelValueSupplier {

    String get();
}
