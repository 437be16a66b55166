/*
 * Runs a wtte_tie calculation task with the message queue held, terminates it while it is RUNNING,
 * and then releases the queue. It checks that the task row and its wtte_calresult row both end
 * TERMINATED, and that calstatus is back to UNEXECUTED. It also checks that the bill passed in
 * extParams under BILL_CALC_EXT_PARAM is published exactly once to wtc_bill_incr_calc_queue at the
 * end, stamped with the task id.
 */
package kd.wtc.wtbs.business.task.base.biz;

import static kd.wtc.wtbs.business.task.MatchTaskFixture.awaitMainTask;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.params;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.prepare;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import stubs.platform.MessageQueue;

/** A calculation task's boot, termination and end keep its result row and task row in step. */
class TieTaskStatusCallBackTest extends HostTest {

    /**
     * Task type used both to start and to terminate the task.
     */
    private static final String CATEGORY = "wtte_tie";

    @Test
    void calculationResultFollowsBootTerminationAndEndAndTheEndAsksForTheBillCalculation() throws Exception {
        // A bill with one entry rides in extParams; the end of the task is expected to publish
        // this same bill.
        BillApply bill = new BillApply();
        bill.setBillNo("VA-1");
        bill.setEntryEntities(Collections.singletonList(new BillApplyEntry()));
        Map<String, Object> params = params(prepare(2));
        params.put("extParams", Collections.singletonMap("BILL_CALC_EXT_PARAM", bill));
        // Held before the start so the task stays RUNNING for the status and termination
        // assertions.
        MessageQueue.hold();

        long bizTaskId = WTCDistributeTaskHelper.runTaskBackground(CATEGORY, params).getRequestTaskId();
        awaitMainTask(bizTaskId, WTCTaskStatus.RUNNING);
        assertEquals("RUNNING", result(bizTaskId).getString("tietaskstatus"));
        assertEquals(WTCTaskBusinessStatusEnum.RUNNING.getSign(), result(bizTaskId).getString("calstatus"));
        WTCDistributeTaskHelper.terminateTask(bizTaskId, CATEGORY);
        // The termination request writes TERMINATING at once, while the shards are still held.
        assertEquals("TERMINATING", result(bizTaskId).getString("tietaskstatus"));
        MessageQueue.release();

        awaitMainTask(bizTaskId, WTCTaskStatus.TERMINATED);
        assertEquals("TERMINATED", rows("wtte_tietask", "id", bizTaskId)[0].getString("taskstatus"));
        assertEquals("TERMINATED", result(bizTaskId).getString("tietaskstatus"));
        // A terminated task's calstatus returns to UNEXECUTED rather than showing a succeeded
        // state.
        assertEquals(WTCTaskBusinessStatusEnum.UNEXECUTED.getSign(), result(bizTaskId).getString("calstatus"));
        // undelivered lists the messages left on that queue: exactly one, carrying bill VA-1 and
        // the task id.
        List<Object> messages = MessageQueue.undelivered("wtc_bill_incr_calc_queue");
        assertEquals(1, messages.size());
        assertEquals("VA-1", ((BillApply) messages.get(0)).getBillNo());
        assertEquals(bizTaskId, (long) ((BillApply) messages.get(0)).getTaskId());
    }

    /**
     * Indexing [0] fails the test when the task has no result row.
     */
    private static DynamicObject result(long bizTaskId) {
        return rows("wtte_calresult", "taskid", bizTaskId)[0];
    }
}
