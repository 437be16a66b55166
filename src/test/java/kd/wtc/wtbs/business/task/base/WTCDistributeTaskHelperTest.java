/*
 * Runs the card-match task chain through WTCDistributeTaskHelper. It covers a background start
 * split into shards by a project parameter, a batch start from a form plus the progress form it
 * opens, and refused starts. Those are a start with no files, a start whose sharding keys are
 * empty (its task row is rolled back), and a second save of the same job params, which gives 0. It
 * also terminates a running task and checks its rows. The main, sharding, sub-task and business
 * task rows are read back after each run.
 */
package kd.wtc.wtbs.business.task.base;

import static kd.wtc.wtbs.business.task.MatchTaskFixture.CATEGORY;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.awaitMainTask;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.params;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.prepare;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.sharding.MatchTaskShardingServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import stubs.platform.MessageQueue;
import stubs.platform.RecordingFormView;

class WTCDistributeTaskHelperTest extends HostTest {

    /**
     * Project parameter key for how many persons one card-match shard holds.
     */
    private static final String SHARDING_LIMIT = "kd.wtc.wtbs.cardmatch.matchShardingLimit";
    /**
     * Project parameter key for the task sharding keys; "[]" makes a start fail at 509.
     */
    private static final String SHARDING_KEYS = "kd.wtc.wtbs.task.shardingKeys";

    /**
     * Both parameters are unset after each test, so a limit or an empty key list set by one test
     * does not reach the next.
     */
    @AfterEach
    void clearParams() {
        WTCAppContextHelper.setProjectParam(SHARDING_LIMIT, null);
        WTCAppContextHelper.setProjectParam(SHARDING_KEYS, null);
    }

    @Test
    void runsACardMatchFromBackgroundStartToTheEndedMainTask() throws Exception {
        // shards of 100 persons: 150 persons give two shards
        WTCAppContextHelper.setProjectParam(SHARDING_LIMIT, "100");
        // With a limit of 100, 150 persons split into two shards of 100 and 50, which 448 and 454
        // check.
        List<Long> boIds = prepare(150);
        // a factory keeps its category while another category's factory is asked for
        WTCTaskObjectFactory matchFactory = WTCTaskInstanceHelper.getObjectFactory(CATEGORY);
        // Another category's factory is fetched between getting the match factory and checking it,
        // to show the first keeps its match sharding service.
        WTCTaskInstanceHelper.getObjectFactory(TaskCategoryEnum.QT_TIE.getCode());
        assertTrue(matchFactory.getShardingService() instanceof MatchTaskShardingServiceImpl);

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
        // The sub-tasks come back in shard order: the first holds 100 persons and the second the
        // remaining 50.
        assertEquals(Arrays.asList(100, 50), Arrays.asList(subTasks[0].getInt("succeedattperson"), subTasks[1].getInt("succeedattperson")));
        DynamicObject bizTask = rows("wtpm_matchtask", "id", bizTaskId)[0];
        assertEquals("ALL_FINISHED", bizTask.getString("taskstatus"));
        // The business task totals its sub-tasks: 100 + 50 = 150 succeeded persons, from two
        // finished sub-tasks.
        assertEquals(150, bizTask.getInt("succeedattperson"));
        assertEquals(2, bizTask.getInt("finishedsubtask"));
        assertEquals(WTCTaskBusinessStatusEnum.SUCCEED.getSign(), bizTask.getString("matchstatus"));
        // The main task's run log reaches progress 100 once all shards are done.
        assertEquals(100, rows("wtbs_maintaskrunlog", "maintaskid", mainTask.getLong("id"))[0].getInt("progress"));
    }

    @Test
    void startsCardMatchesFromAFormAndOpensTheProgressForm() throws Exception {
        List<Long> boIds = prepare(2);
        FormShowParameter formParameter = new FormShowParameter();
        formParameter.setFormId("wtpm_cardmatch");
        formParameter.setServiceAppId("wtpm");
        // The form view records the forms shown through it; showProgress below is read back from
        // it.
        RecordingFormView view = new RecordingFormView(formParameter, null);

        // one start per param, in order: the second finds no file
        List<BootTaskRes> results = WTCDistributeTaskHelper.batchRunTaskBackground(view, CATEGORY,
                Arrays.asList(params(boIds), params(Collections.singletonList(1L))));
        // Results come back in the order of the params. Bo id 1 was never saved by prepare, which
        // uses 5001 and up, so the second start is a business error.
        assertTrue(results.get(0).isSuccess());
        assertTrue(results.get(1).isBizError());
        assertEquals("No attendance file to match.", results.get(1).getErrMsg());
        DynamicObject mainTask = awaitMainTask(results.get(0).getRequestTaskId(), WTCTaskStatus.ALL_FINISHED);
        // Two persons fit in one shard.
        assertEquals(1, mainTask.getInt("finishedshardingtask"));
        // Only the successful start left a main task row for the category.
        assertEquals(1, rows("wtbs_maintask", "category", CATEGORY).length);
        // a field set on the task type for the first time while its fields are read, as two starts at once do
        DynamicObject bizTask = rows("wtpm_matchtask", "id", results.get(0).getRequestTaskId())[0];
        // Adds a new _read field for every property while iterating the type's properties; the
        // assertion below shows the copy took the stored value.
        for (IDataEntityProperty property : bizTask.getDynamicObjectType().getProperties()) {
            bizTask.set(property.getName() + "_read", bizTask.get(property));
        }
        assertEquals("ALL_FINISHED", bizTask.get("taskstatus_read"));

        // The page id returned is that of the progress form the view was asked to show.
        String pageId = WTCDistributeTaskHelper.showProgress(view, new CloseCallBack("demo.Plugin", "progress"),
                "Card match", CATEGORY, params(boIds));
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals(pageId, shown.getPageId());
        assertEquals("wtbs_taskprogress", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("Card match", shown.getCaption());
        assertEquals("progress", shown.getCloseCallBack().getActionId());
        // The service app id comes from the calling form's parameter set at 468.
        assertEquals("wtpm", shown.getCustomParams().get("ServiceAppId"));
        assertEquals(CATEGORY, shown.getCustomParams().get("category"));
        // The params travel as a Base64 string and deserialize to a map equal to the one given.
        assertEquals(params(boIds), WTCSerializationUtils.deSerializeFromBase64((String) shown.getCustomParams().get("params")));
    }

    @Test
    void refusesAStartWithoutFilesAndASecondSaveOfTheSameTask() {
        List<Long> boIds = prepare(1);
        BootTaskRes noFiles = WTCDistributeTaskHelper.runTaskBackground(CATEGORY, params(Collections.singletonList(1L)));
        assertTrue(noFiles.isBizError());
        assertEquals("No attendance file to match.", noFiles.getErrMsg());
        // The refused start saved no main task.
        assertEquals(0, rows("wtbs_maintask", "category", CATEGORY).length);
        // without sharding keys the start fails after the task row was saved: that save is rolled back
        WTCAppContextHelper.setProjectParam(SHARDING_KEYS, "[]");
        assertThrows(WTCException.class, () -> WTCDistributeTaskHelper.runTaskBackground(CATEGORY, params(boIds)));
        // The business task row saved before the failure is gone too.
        assertEquals(0, QueryServiceHelper.query("wtpm_matchtask", "id", null).size());
        // Unset again, so the direct saves below run without the empty key list.
        WTCAppContextHelper.setProjectParam(SHARDING_KEYS, null);

        // Builds the same job params the background start would pass to the main-task executor
        // job, so saveTask can be called directly.
        WTCTaskForm taskForm = TaskConfig.getProcessorService(CATEGORY).genTaskForm(params(boIds));
        Map<String, Object> jobParams = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(taskForm.getTaskRequest(),
                taskForm.getSubTaskDispatchRequestList()).getParams();
        // Each call gets its own copy of the params. The first save returns the new main task id;
        // the second save of the same params returns 0 and adds no row.
        long mainTaskId = WTCDistributeTaskHelper.saveTask(new HashMap<>(jobParams));
        assertTrue(mainTaskId > 0);
        assertEquals(0L, WTCDistributeTaskHelper.saveTask(new HashMap<>(jobParams)));
        assertEquals(1, rows("wtbs_maintask", "category", CATEGORY).length);
        // One person gives one shard row.
        assertEquals(1, rows("wtbs_shardingtask", "maintaskid", mainTaskId).length);
    }

    @Test
    void terminatingARunningTaskStopsItsShards() throws Exception {
        List<Long> boIds = prepare(3);
        // Queued messages are held until release, so the task can be seen RUNNING and terminated
        // before its shard work is delivered.
        MessageQueue.hold();

        long bizTaskId = WTCDistributeTaskHelper.runTaskBackground(CATEGORY, params(boIds)).getRequestTaskId();
        awaitMainTask(bizTaskId, WTCTaskStatus.RUNNING);
        WTCDistributeTaskHelper.terminateTask(bizTaskId, CATEGORY);
        // Terminating first marks the business task TERMINATING; the shards have not stopped yet.
        assertEquals("TERMINATING", rows("wtpm_matchtask", "id", bizTaskId)[0].getString("taskstatus"));
        MessageQueue.release();

        // After the release, the main task, its shard, the sub-task and the business task all end
        // as TERMINATED.
        DynamicObject mainTask = awaitMainTask(bizTaskId, WTCTaskStatus.TERMINATED);
        assertEquals("TERMINATED", rows("wtbs_shardingtask", "maintaskid", mainTask.getLong("id"))[0].getString("subtaskstatus"));
        assertEquals("TERMINATED", rows("wtpm_matchsubtask", "taskid", bizTaskId)[0].getString("subtaskstatus"));
        assertEquals("TERMINATED", rows("wtpm_matchtask", "id", bizTaskId)[0].getString("taskstatus"));
        assertTrue(WTCDistributeTaskHelper.isTerminated(mainTask.getLong("id")));
    }
}
