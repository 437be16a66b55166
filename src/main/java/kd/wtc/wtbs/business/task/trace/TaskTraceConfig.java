/*
 * The trace settings of one task type: whether tracing is on and from which label level, the most
 * children of one span whose name holds a given key (threshold config; the concurrency control also
 * reads its "retrytimes" and "timeout" entries there), and whether the type's tasks claim their keys
 * in the concurrency control.
 */
package kd.wtc.wtbs.business.task.trace;

import java.util.HashMap;
import java.util.Map;

public class TaskTraceConfig {

    private boolean enabled;
    private TraceLevel level = TraceLevel.INFO;
    private boolean enableTaskConcurrencyCtrl = true;
    private Map<String, Integer> spanThresholdConfig = new HashMap<>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public TraceLevel getLevel() {
        return level;
    }

    public void setLevel(TraceLevel level) {
        this.level = level;
    }

    public boolean isEnableTaskConcurrencyCtrl() {
        return enableTaskConcurrencyCtrl;
    }

    public void setEnableTaskConcurrencyCtrl(boolean enableTaskConcurrencyCtrl) {
        this.enableTaskConcurrencyCtrl = enableTaskConcurrencyCtrl;
    }

    public Map<String, Integer> getSpanThresholdConfig() {
        return spanThresholdConfig;
    }

    public boolean hasThresholdConfig() {
        return spanThresholdConfig != null && !spanThresholdConfig.isEmpty();
    }
}
