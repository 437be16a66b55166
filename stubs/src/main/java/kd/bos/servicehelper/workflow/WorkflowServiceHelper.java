// Stand-in for the platform: workflow processes by business key, kept as wf_processinstance rows
// (businesskey, processstatus, currentnodename); an abandoned process keeps its row with status "abandoned".
// A flowchart is a form shown on the page that asks for it.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.api.BizProcessStatus;
import stubs.platform.DataStore;

public final class WorkflowServiceHelper {

    private static final String PROCESS = "wf_processinstance";
    private static final String ABANDONED = "abandoned";

    private WorkflowServiceHelper() {
    }

    /** The running processes of each given key that has one. */
    public static Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys) {
        Map<String, List<BizProcessStatus>> result = new HashMap<>();
        for (DynamicObject row : running(new QFilter("businesskey", "in", Arrays.asList(businessKeys)))) {
            result.computeIfAbsent(row.getString("businesskey"), key -> new ArrayList<>())
                    .add(new BizProcessStatus(row.getString("processstatus"), row.getString("currentnodename")));
        }
        return result;
    }

    public static void abandonByBusienssKey(String businessKey) {
        List<DynamicObject> rows = running(new QFilter("businesskey", "=", businessKey));
        rows.forEach(row -> row.set("processstatus", ABANDONED));
        DataStore.save(rows.toArray(new DynamicObject[0]));
    }

    /** Opens the flowchart form of the bill's process on the page (custom params entitynumber, businesskey). */
    public static void viewFlowchartWithEntityNumber(String pageId, String entityNumber, Object businessKey) {
        kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
        parameter.setFormId("wf_flowchart");
        parameter.setCustomParam("entitynumber", entityNumber);
        parameter.setCustomParam("businesskey", String.valueOf(businessKey));
        stubs.platform.RecordingFormView.ofPage(pageId).showForm(parameter);
    }

    private static List<DynamicObject> running(QFilter filter) {
        return DataStore.load(PROCESS, new QFilter[]{filter, new QFilter("processstatus", "!=", ABANDONED)},
                null, 0, -1);
    }
}
