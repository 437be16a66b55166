/*
 * Which task is traced: its type (which picks the trace config), its version (the name of the root
 * span) and the span it runs under, 0 for none.
 */
package kd.wtc.wtbs.business.task.trace;

public class TaskDesc {

    private final String type;
    private final String version;
    private final long parentSpanId;

    public TaskDesc(String type, String version, long parentSpanId) {
        this.type = type;
        this.version = version;
        this.parentSpanId = parentSpanId;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public long getParentSpanId() {
        return parentSpanId;
    }
}
