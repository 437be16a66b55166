package kd.wtc.wtbs.business.task.base;

import static kd.wtc.wtbs.business.task.MatchTaskFixture.CATEGORY;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.awaitMainTask;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.params;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.prepare;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import stubs.platform.MessageQueue;

class WTCDistributeTaskHelperTest extends HostTest {

    private static final String SHARDING_LIMIT = "kd.wtc.wtbs.cardmatch.matchShardingLimit";

    @AfterEach
    void clearParams() {
        WTCAppContextHelper.setProjectParam(SHARDING_LIMIT, null);
    }

    @Test
    void runsACardMatchFromBackgroundStartToTheEndedMainTask() throws Exception {
        // shards of 100 persons: 150 persons give two shards
        WTCAppContextHelper.setProjectParam(SHARDING_LIMIT, "100");
        List<Long> boIds = prepare(150);

        BootTaskRes res = WTCDistributeTaskHelper.runTaskBackground(CATEGORY, params(boIds));

        assertTrue(res.isSuccess());
        long bizTaskId = res.getRequestTaskId();
        DynamicObject mainTask = awaitMainTask(bizTaskId, WTCTaskStatus.ALL_FINISHED);
        assertEquals(2, mainTask.getInt("totalshardingtask"));
        assertEquals(2, mainTask.getInt("finishedshardingtask"));
        DynamicObject[] shards = rows("wtbs_shardingtask", "maintaskid", mainTask.getLong("id"));
        assertEquals(2, shards.length);
        assertTrue(Arrays.stream(shards).allMatch(st -> "FINISHED".equals(st.getString("subtaskstatus"))));
        DynamicObject[] subTasks = rows("wtpm_matchsubtask", "taskid", bizTaskId);
        assertEquals(Arrays.asList(100, 50), Arrays.asList(subTasks[0].getInt("succeedattperson"), subTasks[1].getInt("succeedattperson")));
        DynamicObject bizTask = rows("wtpm_matchtask", "id", bizTaskId)[0];
        assertEquals("ALL_FINISHED", bizTask.getString("taskstatus"));
        assertEquals(150, bizTask.getInt("succeedattperson"));
        assertEquals(2, bizTask.getInt("finishedsubtask"));
        assertEquals(WTCTaskBusinessStatusEnum.SUCCEED.getSign(), bizTask.getString("matchstatus"));
        assertEquals(100, rows("wtbs_maintaskrunlog", "maintaskid", mainTask.getLong("id"))[0].getInt("progress"));
    }

    @Test
    void refusesAStartWithoutFilesAndASecondSaveOfTheSameTask() {
        List<Long> boIds = prepare(1);
        BootTaskRes noFiles = WTCDistributeTaskHelper.runTaskBackground(CATEGORY, params(Collections.singletonList(1L)));
        assertTrue(noFiles.isBizError());
        assertEquals("No attendance file to match.", noFiles.getErrMsg());
        assertEquals(0, rows("wtbs_maintask", "category", CATEGORY).length);

        WTCTaskForm taskForm = TaskConfig.getProcessorService(CATEGORY).genTaskForm(params(boIds));
        Map<String, Object> jobParams = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(taskForm.getTaskRequest(),
                taskForm.getSubTaskDispatchRequestList()).getParams();
        long mainTaskId = WTCDistributeTaskHelper.saveTask(new HashMap<>(jobParams));
        assertTrue(mainTaskId > 0);
        assertEquals(0L, WTCDistributeTaskHelper.saveTask(new HashMap<>(jobParams)));
        assertEquals(1, rows("wtbs_maintask", "category", CATEGORY).length);
        assertEquals(1, rows("wtbs_shardingtask", "maintaskid", mainTaskId).length);
    }

    @Test
    void terminatingARunningTaskStopsItsShards() throws Exception {
        List<Long> boIds = prepare(3);
        MessageQueue.hold();

        long bizTaskId = WTCDistributeTaskHelper.runTaskBackground(CATEGORY, params(boIds)).getRequestTaskId();
        awaitMainTask(bizTaskId, WTCTaskStatus.RUNNING);
        WTCDistributeTaskHelper.terminateTask(bizTaskId, CATEGORY);
        assertEquals("TERMINATING", rows("wtpm_matchtask", "id", bizTaskId)[0].getString("taskstatus"));
        MessageQueue.release();

        DynamicObject mainTask = awaitMainTask(bizTaskId, WTCTaskStatus.TERMINATED);
        assertEquals("TERMINATED", rows("wtbs_shardingtask", "maintaskid", mainTask.getLong("id"))[0].getString("subtaskstatus"));
        assertEquals("TERMINATED", rows("wtpm_matchsubtask", "taskid", bizTaskId)[0].getString("subtaskstatus"));
        assertEquals("TERMINATED", rows("wtpm_matchtask", "id", bizTaskId)[0].getString("taskstatus"));
        assertTrue(WTCDistributeTaskHelper.isTerminated(mainTask.getLong("id")));
    }
}
