/*
 * Checks TaskTracer. With the wtte_tie trace config enabled at INFO, a root span and one child
 * span are saved asynchronously as a single wtbs_taskreport keyed by the root span id, with one
 * spanentry row per span. A DEBUG label is dropped, and a 600-character label value is moved into
 * wtbs_taskreportex while the span keeps only a valueId. It also checks that a cloned span keeps
 * its labels apart from the original, and that nothing is traced or stored when the config is
 * cleared.
 */
package kd.wtc.wtbs.business.task.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import stubs.platform.MessageQueue;

class TaskTracerTest extends HostTest {

    /**
     * Project param that switches tracing for the wtte_tie type; the AfterEach clears it so the
     * disabled test sees no config.
     */
    private static final String TRACE_CONFIG = "kd.wtc.wtbs.task.trace.wtte_tie";

    @AfterEach
    void clearParams() {
        WTCAppContextHelper.setProjectParam(TRACE_CONFIG, null);
    }

    /**
     * Repeats "label-" until the builder reaches length, then cuts it to exactly length
     * characters; for example, 600 gives 100 repeats.
     */
    private static String text(int length) {
        StringBuilder builder = new StringBuilder();
        while (builder.length() < length) {
            builder.append("label-");
        }
        return builder.substring(0, length);
    }

    @Test
    void savesTheSpanTreeAsATaskReportAndAHugeLabelApart() throws Exception {
        WTCAppContextHelper.setProjectParam(TRACE_CONFIG, "{\"enabled\":true,\"level\":\"INFO\"}");
        String hugeValue = text(600);
        long rootId;

        try (TaskTracer ignored = TaskTracer.makeTracer(new TaskDesc("wtte_tie", "v1", 0L))) {
            try (Span root = TaskTracer.newRootSpan()) {
                rootId = ((SpanImpl) root).data.spanId;
                // The INFO label is kept and the DEBUG one is below the level, so the root ends up
                // with exactly one label.
                root.info("persons", 3).debug("hidden", "below the level");
                try (Span step = TaskTracer.newSpan("calculate")) {
                    // A 600-character value, longer than the 255 characters the labelinfo column
                    // keeps.
                    step.dataInWarn("result", hugeValue);
                }
            }
        }
        // The report is written through the message queue; the test fails if the queue is not idle
        // within 5 seconds.
        assertTrue(MessageQueue.awaitIdle(5_000));

        DynamicObject report = new HRBaseServiceHelper("wtbs_taskreport").loadSingle(rootId);
        assertEquals("wtte_tie", report.getString("tasktype"));
        DynamicObjectCollection spans = report.getDynamicObjectCollection("spanentry");
        assertEquals(2, spans.size());
        // The child span comes first in spanentry and the root second, at index 1.
        DynamicObject step = spans.get(0);
        assertEquals("calculate", step.getString("spanname"));
        // The child records the root as its parent by the root's span id.
        assertEquals(rootId, step.getLong("parentspanid"));
        JSONArray rootLabels = JSON.parseArray(spans.get(1).getString("labels_tag"));
        assertEquals(1, rootLabels.size());
        // The integer 3 is stored as the string "3" in the labels JSON.
        assertEquals("3", rootLabels.getJSONObject(0).getString("value"));
        // The huge label holds only a valueId pointing at its wtbs_taskreportex row.
        long valueId = JSON.parseArray(step.getString("labels_tag")).getJSONObject(0).getLongValue("valueId");

        DynamicObject label = new HRBaseServiceHelper("wtbs_taskreportex").loadSingle(valueId);
        assertEquals(hugeValue, label.getString("labelinfo_tag"));
        // labelinfo_tag keeps the full text, while labelinfo holds 255 characters.
        assertEquals(255, label.getString("labelinfo").length());
    }

    @Test
    void aCloneStartsWithoutLabelsAndLeavesTheSpansOwn() {
        SpanImpl span = new SpanImpl.Info("calculate", 1L, 0L, 0);
        span.info("persons", 3);
        // Adds a label to the clone only after cloning, so any sharing of the label list would
        // show in the original.
        SpanImpl clone = span.clone();
        clone.info("shards", 1);
        assertEquals(1, span.data.labels.size());
        assertEquals("persons", span.data.labels.get(0).getKey());
        // The original keeps only its persons label and the clone only its own, so the clone
        // started with no labels.
        assertEquals(1, clone.data.labels.size());
    }

    @Test
    void tracesNothingWhenTracingIsOff() {
        try (TaskTracer tracer = TaskTracer.makeTracer(new TaskDesc("wtte_tie", "v1", 0L))) {
            // No trace config is set, so the tracer comes back disabled, yet spans can still be
            // opened and labelled.
            assertFalse(tracer.isEnabled());
            try (Span root = TaskTracer.newRootSpan()) {
                root.info("persons", 3);
            }
        }
        // No tracer remains as the current one after the try closes it.
        assertNull(TaskTracer.getLocal());
        // Zero reports are stored while tracing is off.
        assertEquals(0, new HRBaseServiceHelper("wtbs_taskreport").count("reports", null));
    }
}
