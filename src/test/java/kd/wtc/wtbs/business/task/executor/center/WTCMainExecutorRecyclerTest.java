/*
 * Checks WTCMainExecutorRecycler against main tasks that were saved but never run. A task whose
 * only run log was last updated an hour ago is dispatched again, runs to ALL_FINISHED and gains a
 * second run log. A task whose run log is fresh is left NEW, and no shard run log is made for it.
 * Tasks are stored with saveTask, so nothing runs until the recycler acts.
 */
package kd.wtc.wtbs.business.task.executor.center;

import static kd.wtc.wtbs.business.task.MatchTaskFixture.CATEGORY;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.awaitMainTask;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.mainTask;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.params;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.prepare;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDateTime;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.MainTaskRunLog;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.base.TaskRepository;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

class WTCMainExecutorRecyclerTest extends HostTest {

    @Test
    void redispatchesAMainTaskWhoseExecutorIsGone() throws Exception {
        TaskRepository repository = TaskRepositoryImpl.getInstance();
        WTCTaskForm taskForm = TaskConfig.getProcessorService(CATEGORY).genTaskForm(params(prepare(2)));
        long bizTaskId = taskForm.getTaskRequest().getTaskId();
        // saved, but its executor died before it ran: the only run log was last updated long ago
        long mainTaskId = WTCDistributeTaskHelper.saveTask(WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(
                taskForm.getTaskRequest(), taskForm.getSubTaskDispatchRequestList()).getParams());
        // One run log on a node that is no longer running the task.
        MainTaskRunLog deadRun = MainTaskRunLog.newLog(mainTaskId, "node-gone", "1");
        // Pushing the update time an hour back is what makes this executor count as gone; the
        // other test keeps the time newLog gives.
        deadRun.setUpdateTime(LocalDateTime.now().minusHours(1));
        repository.saveMTRL(deadRun);

        // A single recycler pass must pick the stale task up and dispatch it again.
        new WTCMainExecutorRecycler().execute(RequestContext.get(), new HashMap<>());

        awaitMainTask(bizTaskId, WTCTaskStatus.ALL_FINISHED);
        assertEquals("FINISHED", rows("wtbs_shardingtask", "maintaskid", mainTaskId)[0].getString("subtaskstatus"));
        // There are two logs: the stale one plus the one written by the redispatched run.
        assertEquals(2, rows("wtbs_maintaskrunlog", "maintaskid", mainTaskId).length);
    }

    @Test
    void leavesATaskWithALiveExecutorAlone() throws Exception {
        TaskRepository repository = TaskRepositoryImpl.getInstance();
        WTCTaskForm taskForm = TaskConfig.getProcessorService(CATEGORY).genTaskForm(params(prepare(1)));
        long mainTaskId = WTCDistributeTaskHelper.saveTask(WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(
                taskForm.getTaskRequest(), taskForm.getSubTaskDispatchRequestList()).getParams());
        // This run log keeps the update time newLog gives it, so the executor counts as alive.
        repository.saveMTRL(MainTaskRunLog.newLog(mainTaskId, "node-alive", "1"));

        new WTCMainExecutorRecycler().execute(RequestContext.get(), new HashMap<>());

        // Gives a wrongly started dispatch 300 ms to show up before asserting that nothing ran.
        Thread.sleep(300);
        assertEquals("NEW", mainTask(taskForm.getTaskRequest().getTaskId()).getString("taskstatus"));
        // No effective run log exists for the task's only shard, so the shard was never started.
        assertNull(repository.loadEffectiveSTRL(rows("wtbs_shardingtask", "maintaskid", mainTaskId)[0].getLong("id")));
    }
}
