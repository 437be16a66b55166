package kd.wtc.wtbs.business.task;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import stubs.platform.MessageQueue;

/** Rows and waits of the card-match (wtpm_match) task chain, as its host and the wtpm app have them. */
public final class MatchTaskFixture {

    public static final String CATEGORY = "wtpm_match";

    private MatchTaskFixture() {
    }

    /** The scheduler's preset job that runs main-task executors, and attendance files of n persons. */
    public static List<Long> prepare(int persons) {
        save("sch_job", "id", "2RJTZMQTSS1U", "number", "wtc_task_executor", "name", "WTC task executor",
                "appid", "wtbs", "taskclassname", "kd.wtc.wtbs.business.task.executor.WTCInstrumentedDispatcher");
        List<Long> boIds = new ArrayList<>();
        for (int i = 1; i <= persons; i++) {
            save("wtp_attfilebase", "boid", 5000L + i, "employee", 7000L + i, "org", 100L);
            boIds.add(5000L + i);
        }
        return boIds;
    }

    public static Map<String, Object> params(List<Long> boIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("attFileBoIds", boIds);
        params.put("startDate", date("2024-03-01"));
        params.put("endDate", date("2024-03-31"));
        return params;
    }

    public static DynamicObject mainTask(long bizTaskId) {
        return new HRBaseServiceHelper("wtbs_maintask").loadDynamicObject(new QFilter("biztaskid", "=", bizTaskId));
    }

    /** Waits until the main task of the business task reaches the status (and, for an end status, the queue is idle). */
    public static DynamicObject awaitMainTask(long bizTaskId, WTCTaskStatus status) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            DynamicObject mainTask = mainTask(bizTaskId);
            if (mainTask != null && status.getCode().equals(mainTask.getString("taskstatus"))) {
                if (status.isEnd()) {
                    MessageQueue.awaitIdle(10_000);
                }
                return mainTask(bizTaskId);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("main task of " + bizTaskId + " not " + status + ": "
                + (mainTask(bizTaskId) == null ? null : mainTask(bizTaskId).getString("taskstatus")));
    }

    public static DynamicObject[] rows(String entity, String field, Object value) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter(field, "=", value));
    }
}
