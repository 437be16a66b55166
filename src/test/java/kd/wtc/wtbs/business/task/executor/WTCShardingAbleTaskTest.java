/*
 * Drives a WTCShardingAbleTask directly with a hand-built shard message for a saved card-match
 * task of two persons that has one shard. It checks three outcomes. A failing execute ends the
 * shard in ERROR, logs the exception text and sets both the main task and the wtpm_matchtask row
 * to ALL_ERROR. A shard whose isBizEnd is true skips its business code and finishes the main task.
 * A shard whose run environment cannot be built still ends in ERROR and closes its main task.
 * shardMessage saves the task without running it, so each test is the only thing that executes the
 * shard.
 */
package kd.wtc.wtbs.business.task.executor;

import static kd.wtc.wtbs.business.task.MatchTaskFixture.CATEGORY;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.mainTask;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.params;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.prepare;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;

class WTCShardingAbleTaskTest extends HostTest {

    /** A shard executor whose business code fails. */
    static class FailingExecutor extends WTCShardingAbleTask {
        /**
         * Always throws, so the executor's failure handling runs and the message text can be found
         * in the exception log.
         */
        @Override
        protected void execute(RequestContext requestContext, WTCTaskParam taskParam) {
            throw new IllegalStateException("match engine down");
        }
    }

    /** A shard executor whose business code already ran to its end before this delivery. */
    static class AlreadyRunExecutor extends WTCShardingAbleTask {
        /**
         * The throw would surface as an error; the test expects ALL_FINISHED, so it relies on the
         * base skipping execute when isBizEnd is true.
         */
        @Override
        protected void execute(RequestContext requestContext, WTCTaskParam taskParam) {
            throw new IllegalStateException("run twice");
        }

        @Override
        protected boolean isBizEnd(long subTaskId) {
            return true;
        }
    }

    /** The message of the shard of a saved card-match task of two persons. */
    private static Map<String, Object> shardMessage() {
        // Builds the task form from the parameters of two prepared persons.
        WTCTaskForm taskForm = TaskConfig.getProcessorService(CATEGORY).genTaskForm(params(prepare(2)));
        // saveTask stores the main task and its shard rows without running them, so the test
        // decides when the shard runs.
        long mainTaskId = WTCDistributeTaskHelper.saveTask(WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(
                taskForm.getTaskRequest(), taskForm.getSubTaskDispatchRequestList()).getParams());
        // The task has a single shard, which matches numOfSharding 1 and index 1 in the message.
        DynamicObject shard = rows("wtbs_shardingtask", "maintaskid", mainTaskId)[0];
        Map<String, Object> message = new HashMap<>();
        message.put("WTCShardingTaskId", shard.getLong("id"));
        message.put("category", CATEGORY);
        // mainTaskId carries the business task id from the request, not the saved main task row
        // id; mainTask looks the task up by this business id.
        message.put("mainTaskId", taskForm.getTaskRequest().getTaskId());
        message.put("subTaskId", shard.getLong("bizsubtaskid"));
        message.put("creatorId", 1L);
        message.put("index", 1);
        message.put("numOfSharding", 1);
        message.put("sharding", true);
        return message;
    }

    @Test
    void aFailingShardEndsInErrorAndItsMainTaskAllInError() {
        Map<String, Object> message = shardMessage();
        long bizTaskId = (Long) message.get("mainTaskId");
        long shardId = (Long) message.get("WTCShardingTaskId");

        // Running the only shard in the failing state must settle the whole main task at once.
        new FailingExecutor().execute(RequestContext.get(), message, null);

        assertEquals("ERROR", rows("wtbs_shardingtask", "id", shardId)[0].getString("subtaskstatus"));
        // The exception message is kept in exstr_tag of the log row keyed by the shard id.
        assertTrue(rows("wtbs_shardingtaskexlog", "shardingtaskid", shardId)[0].getString("exstr_tag")
                .contains("match engine down"));
        assertEquals("ALL_ERROR", mainTask(bizTaskId).getString("taskstatus"));
        DynamicObject bizTask = rows("wtpm_matchtask", "id", bizTaskId)[0];
        assertEquals("ALL_ERROR", bizTask.getString("taskstatus"));
        // The business match task is marked ALL_ERROR too, and its matchstatus falls back to
        // UNEXECUTED.
        assertEquals(WTCTaskBusinessStatusEnum.UNEXECUTED.getSign(), bizTask.getString("matchstatus"));
    }

    @Test
    void theLastShardWhoseBizCodeAlreadyRanEndsItsMainTask() {
        Map<String, Object> message = shardMessage();
        long bizTaskId = (Long) message.get("mainTaskId");

        // The only shard counts as done without running its business code, so the main task closes
        // as ALL_FINISHED.
        new AlreadyRunExecutor().execute(RequestContext.get(), message, null);

        assertEquals("ALL_FINISHED", mainTask(bizTaskId).getString("taskstatus"));
    }

    @Test
    void aShardDestroyedAfterItsRunEnvironmentFailedEndsItsMainTask() {
        Map<String, Object> message = shardMessage();
        long bizTaskId = (Long) message.get("mainTaskId");
        // a sub-task id that no shard of the task has: the run environment cannot be built
        message.put("subTaskId", 1L);

        // Building the environment fails on the unknown sub-task id, yet the shard and the main
        // task still reach their error states.
        new FailingExecutor().execute(RequestContext.get(), message, null);

        assertEquals("ERROR", rows("wtbs_shardingtask", "id", message.get("WTCShardingTaskId"))[0].getString("subtaskstatus"));
        assertEquals("ALL_ERROR", mainTask(bizTaskId).getString("taskstatus"));
    }
}
