/*
 * Services of the task tracer. The trace settings of a task type are the JSON of the WTC parameter
 * "kd.wtc.wtbs.task.trace.<type>" (fields enabled, level, enableTaskConcurrencyCtrl,
 * spanThresholdConfig); without it tracing is off and the concurrency control on. A label value
 * longer than the report's label field is huge: it is published with a new id to the huge-label
 * queue, whose consumer stores it in wtbs_taskreportex.
 */
package kd.wtc.wtbs.business.task.trace;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.id.ID;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.wtes.common.calreport.CalculateReportConstants;

public final class TaskTraceSupport {

    static final String HUGE_LABEL_QUEUE = "wtc_task_huge_label_queue";

    private TaskTraceSupport() {
    }

    @SuppressWarnings("unchecked")
    public static TaskTraceConfig getTaskTraceConfig(String taskType) {
        TaskTraceConfig config = new TaskTraceConfig();
        String json = WTCAppContextHelper.getWTCParams().getString("kd.wtc.wtbs.task.trace." + taskType);
        if (json == null) {
            return config;
        }
        JSONObject settings = JSONObject.parseObject(json);
        config.setEnabled(settings.getBooleanValue("enabled"));
        if (settings.containsKey("level")) {
            config.setLevel(TraceLevel.valueOf(settings.getString("level")));
        }
        if (settings.containsKey("enableTaskConcurrencyCtrl")) {
            config.setEnableTaskConcurrencyCtrl(settings.getBooleanValue("enableTaskConcurrencyCtrl"));
        }
        JSONObject thresholds = settings.getJSONObject("spanThresholdConfig");
        if (thresholds != null) {
            for (Map.Entry<String, Object> entry : thresholds.entrySet()) {
                config.getSpanThresholdConfig().put(entry.getKey(), ((Number) entry.getValue()).intValue());
            }
        }
        return config;
    }

    public static boolean isHugeLabelValue(String value) {
        return value != null && value.length() > CalculateReportConstants.FILE_TEXT_TAG_LENGTH;
    }

    /** Publishes a huge value of a span for storing and returns the id it is stored under. */
    public static long saveHugeLabelValue(long spanId, String value) {
        long valueId = ID.genLongId();
        HugeLabelPublisher.publish(HUGE_LABEL_QUEUE, new Tuple<>(valueId, value));
        return valueId;
    }
}
