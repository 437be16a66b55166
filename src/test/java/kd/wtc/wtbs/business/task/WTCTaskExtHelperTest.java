/*
 * Registers lambdas as extension plugins for task start, sub-task start, sub-task end and task
 * end. It then runs a card-match task in the background until its main task is all finished and
 * checks which events were recorded, in what order and with which ids. The extParams given at
 * start must reach the sub-task-end and task-end events. A start plugin that throws must not keep
 * the task from running to its end.
 */
package kd.wtc.wtbs.business.task;

import static kd.wtc.wtbs.business.task.MatchTaskFixture.CATEGORY;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.awaitMainTask;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.params;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.prepare;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import kd.sdk.wtc.wtbs.business.task.AfterSubTaskEndEventArgs;
import kd.sdk.wtc.wtbs.business.task.AfterTaskEndEventArgs;
import kd.sdk.wtc.wtbs.business.task.BeforeSubTaskStartEventArgs;
import kd.sdk.wtc.wtbs.business.task.BeforeTaskStartEventArgs;
import kd.sdk.wtc.wtbs.business.task.WTCSubTaskEndExtPlugin;
import kd.sdk.wtc.wtbs.business.task.WTCSubTaskStartExtPlugin;
import kd.sdk.wtc.wtbs.business.task.WTCTaskEndExtPlugin;
import kd.sdk.wtc.wtbs.business.task.WTCTaskStartExtPlugin;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

class WTCTaskExtHelperTest extends HostTest {

    /**
     * The plugins add to this list while the task runs in the background, so it may be written
     * from other threads than the test's.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private long run(Map<String, Object> params) throws InterruptedException {
        // The returned request task id is the business task id that the main task and sub-task
        // rows refer to; awaitMainTask then polls for up to 20 seconds.
        long bizTaskId = WTCDistributeTaskHelper.runTaskBackground(CATEGORY, params).getRequestTaskId();
        awaitMainTask(bizTaskId, WTCTaskStatus.ALL_FINISHED);
        return bizTaskId;
    }

    @Test
    void firesTheRegisteredPluginsAtTaskAndSubTaskStartAndEnd() throws Exception {
        WTCPluginProxyFactory.register(WTCTaskStartExtPlugin.class.getName(),
                (WTCTaskStartExtPlugin) (BeforeTaskStartEventArgs args) -> events.add("start " + args.getTaskId() + " " + args.getCategory()));
        WTCPluginProxyFactory.register(WTCSubTaskStartExtPlugin.class.getName(),
                (WTCSubTaskStartExtPlugin) (BeforeSubTaskStartEventArgs args) -> events.add("subStart " + args.getSubTaskId()));
        WTCPluginProxyFactory.register(WTCSubTaskEndExtPlugin.class.getName(),
                (WTCSubTaskEndExtPlugin) (AfterSubTaskEndEventArgs args) -> events.add("subEnd " + args.getSubTaskId() + " " + args.getExtParams()));
        WTCPluginProxyFactory.register(WTCTaskEndExtPlugin.class.getName(),
                (WTCTaskEndExtPlugin) (AfterTaskEndEventArgs args) -> events.add("end " + args.getTaskId() + " " + args.getExtParams()));
        // Two persons give one sub-task, so exactly four events are expected: start, subStart,
        // subEnd, end.
        Map<String, Object> params = params(prepare(2));
        // The one-entry map prints as {source=test} in the end events.
        params.put("extParams", Collections.singletonMap("source", "test"));

        long bizTaskId = run(params);

        // The sub-task row is found through its taskid, which is the business task id.
        long subTaskId = rows("wtpm_matchsubtask", "taskid", bizTaskId)[0].getLong("id");
        assertEquals(4, events.size());
        assertEquals("start " + bizTaskId + " " + CATEGORY, events.get(0));
        assertEquals("subStart " + subTaskId, events.get(1));
        assertEquals("subEnd " + subTaskId + " {source=test}", events.get(2));
        assertEquals("end " + bizTaskId + " {source=test}", events.get(3));
    }

    @Test
    void aFailingStartPluginDoesNotStopTheTask() throws Exception {
        // This plugin throws on every task start.
        WTCPluginProxyFactory.register(WTCTaskStartExtPlugin.class.getName(), (WTCTaskStartExtPlugin) args -> {
            throw new IllegalStateException("plugin failed");
        });
        WTCPluginProxyFactory.register(WTCTaskEndExtPlugin.class.getName(),
                (WTCTaskEndExtPlugin) args -> events.add("end " + args.getTaskId()));

        long bizTaskId = run(params(prepare(1)));

        // The task still reaches ALL_FINISHED, and the end plugin is the only one that records
        // anything.
        assertEquals(Collections.singletonList("end " + bizTaskId), events);
    }
}
