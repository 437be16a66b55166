/*
 * The report of one traced task: the root span's task description and settings, and the data of
 * every span closed on any thread of the task. saveReport stores it as one wtbs_taskreport row (id
 * of the root span) with one spanentry row per span, its labels as JSON.
 */
package kd.wtc.wtbs.business.task.trace;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;

class ReportNodePortable {

    private TaskDesc taskDesc;
    private TaskTraceConfig taskTraceConfig;
    private SpanData rootSpanData;
    private final List<SpanData> spanDataList = new ArrayList<>();

    void rootReportNode(TaskDesc taskDesc, TaskTraceConfig taskTraceConfig, SpanImpl rootSpan) {
        this.taskDesc = taskDesc;
        this.taskTraceConfig = taskTraceConfig;
        this.rootSpanData = rootSpan.data;
    }

    /** Keeps a copy: the span drops its labels once it is closed. */
    synchronized void addSpanData(SpanData spanData) {
        SpanData copy = spanData.copy();
        copy.labels = spanData.labels == null ? new ArrayList<>() : new ArrayList<>(spanData.labels);
        spanDataList.add(copy);
    }

    synchronized void saveReport() {
        if (rootSpanData == null) {
            return;
        }
        HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("wtbs_taskreport");
        DynamicObject report = reportHelper.generateEmptyDynamicObject();
        report.set("id", rootSpanData.spanId);
        report.set("tasktype", taskDesc.getType());
        report.set("version", taskDesc.getVersion());
        report.set("parentspanid", taskDesc.getParentSpanId());
        report.set("kdtraceid", rootSpanData.kdTraceId);
        report.set("level", taskTraceConfig.getLevel().name());
        report.set("createtime", new Date());
        DynamicObjectCollection spans = report.getDynamicObjectCollection("spanentry");
        for (SpanData data : spanDataList) {
            DynamicObject span = spans.addNew();
            span.set("spanid", data.spanId);
            span.set("parentspanid", data.parentSpanId);
            span.set("spanname", data.name);
            span.set("depth", data.depth);
            span.set("starttime", data.startTime == null ? null : WTCDateUtils.toDate(data.startTime));
            span.set("duration", data.durationInMillis);
            span.set("labels_tag", WTCSerializationUtils.toJsonString(data.labels));
        }
        reportHelper.saveOne(report);
    }
}
