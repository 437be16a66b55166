/*
 * Checks that a quota calculation task of category wtte_qttie in account mode C mirrors its status
 * onto its row in wtte_qtcalresultc. That row shows RUNNING at boot, TERMINATING on a termination
 * request, and FINISHED with a succeeded calstatus at the end. Both tests start through
 * startHeldModeCTask, which holds the message queue so the task stays RUNNING until
 * MessageQueue.release lets its shards run. Assertions made before the release therefore see only
 * what the boot or the termination request wrote.
 */
package kd.wtc.wtbs.business.task.base.biz;

import static kd.wtc.wtbs.business.task.MatchTaskFixture.awaitMainTask;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.params;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.prepare;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCCalTaskConstant;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import stubs.platform.MessageQueue;

/** A quota calculation task's boot and end keep its task row and its account mode's result row in step. */
class QTTieTaskStatusCallBackTest extends HostTest {

    /**
     * Task type passed both to runTaskBackground and to terminateTask, so both calls address the
     * same kind of task.
     */
    private static final String CATEGORY = "wtte_qttie";

    @Test
    void resultRowOfTheTaskAccountModeFollowsBootAndEnd() throws Exception {
        long bizTaskId = startHeldModeCTask(3);
        // Read while the shards are still held, so RUNNING here can only come from the boot
        // itself.
        assertEquals("RUNNING", result(bizTaskId).getString("tietaskstatus"));
        assertEquals(WTCTaskBusinessStatusEnum.RUNNING.getSign(), result(bizTaskId).getString("calstatus"));
        // Without this release the held shards never run, and the wait for ALL_FINISHED below
        // would not return.
        MessageQueue.release();

        awaitMainTask(bizTaskId, WTCTaskStatus.ALL_FINISHED);
        DynamicObject task = rows("wtte_qttietask", "id", bizTaskId)[0];
        assertEquals("ALL_FINISHED", task.getString("taskstatus"));
        // Three persons were prepared, and all three must be counted as succeeded.
        assertEquals(3, task.getInt(WTCCalTaskConstant.SUCCEED_ATT_PERSON));
        assertEquals("FINISHED", result(bizTaskId).getString("tietaskstatus"));
        assertEquals(WTCTaskBusinessStatusEnum.SUCCEED.getSign(), result(bizTaskId).getString("calstatus"));
        // The mode-C task leaves no row in wtte_qtcalresult; its result lives only in the
        // wtte_qtcalresultc row that result reads.
        assertEquals(0, rows("wtte_qtcalresult", "taskid", bizTaskId).length);
    }

    @Test
    void terminationStoresTheTerminatingCodeOnTheResultRow() throws Exception {
        long bizTaskId = startHeldModeCTask(2);
        // Terminates while every shard is still held in the queue.
        WTCDistributeTaskHelper.terminateTask(bizTaskId, CATEGORY);

        // TERMINATING comes from the termination request alone, before any shard has run; the
        // release then lets the task reach TERMINATED.
        assertEquals("TERMINATING", result(bizTaskId).get("tietaskstatus"));
        MessageQueue.release();
        awaitMainTask(bizTaskId, WTCTaskStatus.TERMINATED);
    }

    /** Starts a mode-C task of that many persons, its shards held in the queue, and waits until it runs. */
    private static long startHeldModeCTask(int persons) throws Exception {
        // Setting accountmode to C is what makes the task's result row appear in
        // wtte_qtcalresultc.
        Map<String, Object> params = params(prepare(persons));
        params.put("accountmode", "C");
        // The hold must come before runTaskBackground, or shards could be delivered before the
        // RUNNING state is asserted.
        MessageQueue.hold();
        long bizTaskId = WTCDistributeTaskHelper.runTaskBackground(CATEGORY, params).getRequestTaskId();
        awaitMainTask(bizTaskId, WTCTaskStatus.RUNNING);
        return bizTaskId;
    }

    /**
     * Indexing [0] throws on an empty array, so a task without a result row fails the test here.
     */
    private static DynamicObject result(long bizTaskId) {
        return rows("wtte_qtcalresultc", "taskid", bizTaskId)[0];
    }
}
