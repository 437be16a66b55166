/*
 * One label of a span: key, value, type and level. A huge value is kept apart (see
 * TaskTraceSupport); the label then holds its first characters and the id it was stored under.
 */
package kd.wtc.wtbs.business.task.trace;

import java.io.Serializable;

public class TraceLabel implements Serializable {

    private static final long serialVersionUID = -3521748012365873041L;

    private final String key;
    private final String value;
    private final long valueId;
    private final TraceLabelType type;
    private final TraceLevel level;

    public TraceLabel(String key, String value, TraceLabelType type, TraceLevel level) {
        this(key, value, 0L, type, level);
    }

    public TraceLabel(String key, String value, long valueId, TraceLabelType type, TraceLevel level) {
        this.key = key;
        this.value = value;
        this.valueId = valueId;
        this.type = type;
        this.level = level;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getValueId() {
        return valueId;
    }

    public TraceLabelType getType() {
        return type;
    }

    public TraceLevel getLevel() {
        return level;
    }
}
