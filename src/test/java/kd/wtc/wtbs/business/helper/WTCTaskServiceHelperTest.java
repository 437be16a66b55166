/*
 * Tests the task service helper and state transfer against a stored card-match task of three
 * persons, split into one sub-task with three details. Each test sets detail states through a
 * helper, sums them onto the sub-task, stores it, and then rolls the sub-task up into the task
 * with a state transfer. The stored task counts, dates and the derived business status are checked
 * afterwards. One test holds the task's distributed lock in the main thread so a transfer waits on
 * it while the shard finishes, and checks that the transfer then counts that shard.
 */
package kd.wtc.wtbs.business.helper;

import static kd.wtc.wtbs.business.task.MatchTaskFixture.CATEGORY;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.params;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.prepare;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

class WTCTaskServiceHelperTest extends HostTest {

    /**
     * Ids of the task and its only sub-task, refreshed before each test.
     */
    private long taskId;
    private long subTaskId;

    /** A card-match task of three persons, sharded and saved (one sub-task, three details). */
    @BeforeEach
    void saveTask() {
        // Generating the task form saves the task, its sub-task and its three details; the task id
        // is read from the returned request.
        taskId = TaskConfig.getProcessorService(CATEGORY).genTaskForm(params(prepare(3))).getTaskRequest().getTaskId();
        // The sub-task list has exactly one entry because three persons fit in one shard.
        subTaskId = WTCTaskServiceHelper.batchLoadSubTaskByTaskId(CATEGORY, taskId, null).get(0).getId();
    }

    /**
     * Sets the given states on the first details in loaded order, stores every detail, and returns
     * the list so callers can sum or read it; details past the given states keep their stored
     * state.
     */
    private List<WTCCalTaskDetailEntity> details(WTCTaskDetailStatus... states) {
        List<WTCCalTaskDetailEntity> details = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(CATEGORY, taskId, subTaskId, null);
        for (int i = 0; i < states.length; i++) {
            details.get(i).setTaskDetailState(states[i]);
        }
        WTCTaskServiceHelper.batchUpdateTaskDetailById(details, CATEGORY);
        return details;
    }

    @Test
    void countsSubTaskDetailsAndRollsThemUpToTheTaskState() {
        // Moving the sub-task to RUNNING succeeds and stamps its start date.
        assertTrue(WTCTaskServiceHelper.transferToSpecialStateSub(subTaskId, taskId, WTCSubTaskStatus.RUNNING, CATEGORY));
        assertNotNull(rows("wtpm_matchsubtask", "id", subTaskId)[0].getDate("startdate"));
        List<WTCCalTaskDetailEntity> details = details(WTCTaskDetailStatus.SUCCESS, WTCTaskDetailStatus.SUCCESS, WTCTaskDetailStatus.FAIL);
        // Counts are keyed by status code: two SUCCESS and one FAIL from the states set above.
        Map<String, Integer> stateCount = WTCTaskServiceHelper.taskDetailStateCount(CATEGORY, taskId, subTaskId);
        assertEquals(2, stateCount.get(WTCTaskDetailStatus.SUCCESS.code));
        assertEquals(1, stateCount.get(WTCTaskDetailStatus.FAIL.code));

        WTCCalSubTaskEntity subTask = WTCTaskServiceHelper.loadSubTaskById(CATEGORY, subTaskId);
        // Adds the detail outcomes onto the sub-task before it is stored as finished.
        WTCTaskServiceHelper.sumAttPersonCalSubTask(details, subTask);
        subTask.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
        WTCTaskServiceHelper.updateTaskSub(CATEGORY, subTask);
        // The roll-up copies the finished sub-task's totals onto the task: 2 succeeded, 1 failed,
        // 3 run, 1 finished sub-task.
        assertTrue(WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.PARTIALLY_FINISHED, CATEGORY));

        DynamicObject task = rows("wtpm_matchtask", "id", taskId)[0];
        assertEquals("PARTIALLY_FINISHED", task.getString("taskstatus"));
        assertEquals(2, task.getInt("succeedattperson"));
        assertEquals(1, task.getInt("failedattperson"));
        assertEquals(3, task.getInt("runattfile"));
        assertEquals(1, task.getInt("finishedsubtask"));
        assertNotNull(task.getDate("enddate"));
        // A mix of succeeded and failed persons maps to HALFSUCCEED.
        assertEquals(WTCTaskBusinessStatusEnum.HALFSUCCEED, WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(CATEGORY, taskId));
    }

    @Test
    void aTransferWaitingForTheTaskLockCountsTheShardThatFinishedMeanwhile() throws InterruptedException {
        // Runs the transfer on another thread so it can block on the lock the main thread holds.
        Thread transfer = new Thread(() -> WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.PARTIALLY_FINISHED, CATEGORY));
        // The lock key matches the one the transfer takes for this task, so the transfer cannot
        // proceed while this block runs.
        try (DLock held = DLock.create("wtc_changeState" + taskId, "another transfer")) {
            held.lock();
            transfer.start();
            // Waits until the transfer thread is parked in a timed wait, that is, retrying the
            // held lock, before finishing the shard.
            while (transfer.isAlive() && transfer.getState() != Thread.State.TIMED_WAITING) {
                Thread.sleep(5);
            }
            // Finishes the shard with three successes while the transfer is still waiting.
            WTCCalSubTaskEntity subTask = WTCTaskServiceHelper.loadSubTaskById(CATEGORY, subTaskId);
            WTCTaskServiceHelper.sumAttPersonCalSubTask(details(WTCTaskDetailStatus.SUCCESS, WTCTaskDetailStatus.SUCCESS, WTCTaskDetailStatus.SUCCESS), subTask);
            subTask.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
            WTCTaskServiceHelper.updateTaskSub(CATEGORY, subTask);
        }
        // The lock is released when the try block closes, which lets the transfer run; join waits
        // for it to finish.
        transfer.join();
        DynamicObject task = rows("wtpm_matchtask", "id", taskId)[0];
        assertEquals("PARTIALLY_FINISHED", task.getString("taskstatus"));
        // All three successes are counted, so the transfer read the sub-task only after acquiring
        // the lock.
        assertEquals(3, task.getInt("succeedattperson"));
        assertEquals(1, task.getInt("finishedsubtask"));
    }

    @Test
    void failsDetailsLeftAccountingWhenAShardIsJudgedError() {
        WTCTaskServiceHelper.transferToSpecialStateSub(subTaskId, taskId, WTCSubTaskStatus.RUNNING, CATEGORY);
        // One detail succeeded and two are left ACCOUNTING, as if the shard stopped mid-run.
        List<WTCCalTaskDetailEntity> details = details(WTCTaskDetailStatus.SUCCESS, WTCTaskDetailStatus.ACCOUNTING, WTCTaskDetailStatus.ACCOUNTING);
        WTCCalSubTaskEntity subTask = WTCTaskServiceHelper.loadSubTaskById(CATEGORY, subTaskId);
        subTask.setSucceedAttFile(1);
        subTask.setSucceedAttPerson(1);
        // The sub-task status is set to null before this update, while the stored sub-task was
        // moved to RUNNING above.
        WTCTaskServiceHelper.updateTaskSub(CATEGORY, stripStatus(subTask));

        // Judging the shard as error fails the details still accounting and marks the sub-task
        // ERROR.
        WTCTaskServiceHelper.updateStateOnShardingTaskBeJudgedError(taskId, subTaskId, CATEGORY);

        WTCCalTaskDetailEntity failed = WTCTaskServiceHelper.loadWTCCalTaskDetailEntity(CATEGORY, details.get(2).getId());
        assertEquals(WTCTaskDetailStatus.FAIL, failed.getTaskDetailState());
        // The failed detail's exception text mentions a server restart.
        assertTrue(failed.getExInfo().contains("服务器重启"));
        DynamicObject stored = rows("wtpm_matchsubtask", "id", subTaskId)[0];
        assertEquals("ERROR", stored.getString("subtaskstatus"));
        // The two ACCOUNTING details become failures; the run totals cover all three persons.
        assertEquals(2, stored.getInt("failedattfile"));
        assertEquals(3, stored.getInt("runattfile"));
        assertEquals(3, stored.getInt("runattperson"));
        assertNotNull(stored.getDate("enddate"));
    }

    private static WTCCalSubTaskEntity stripStatus(WTCCalSubTaskEntity subTask) {
        subTask.setSubTaskStatus(null);
        return subTask;
    }

    @Test
    void mapsTheTaskStatusAndPersonCountsToTheBusinessStatus() {
        // A freshly saved task is UNEXECUTED.
        assertEquals(WTCTaskBusinessStatusEnum.UNEXECUTED, WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(CATEGORY, taskId));
        WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.RUNNING, CATEGORY);
        assertEquals(WTCTaskBusinessStatusEnum.RUNNING, WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(CATEGORY, taskId));

        // Two failures and one not-accounted person, with no success, leave the task FAILED after
        // the roll-up.
        List<WTCCalTaskDetailEntity> details = details(WTCTaskDetailStatus.FAIL, WTCTaskDetailStatus.FAIL, WTCTaskDetailStatus.NOT_ACCOUNT);
        WTCCalSubTaskEntity subTask = WTCTaskServiceHelper.loadSubTaskById(CATEGORY, subTaskId);
        WTCTaskServiceHelper.sumAttPersonCalSubTask(details, subTask);
        subTask.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
        WTCTaskServiceHelper.updateTaskSub(CATEGORY, subTask);
        WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.PARTIALLY_FINISHED, CATEGORY);
        assertEquals(WTCTaskBusinessStatusEnum.FAILED, WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(CATEGORY, taskId));

        // ALL_ERROR maps back to UNEXECUTED in the business status.
        WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.ALL_ERROR, CATEGORY);
        assertEquals(WTCTaskBusinessStatusEnum.UNEXECUTED, WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(CATEGORY, taskId));
    }
}
