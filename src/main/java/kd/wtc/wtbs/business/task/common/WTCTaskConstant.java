/*
 * Holds the shared field keys for a task record: identity, category, timing, status, error cause,
 * sub-task counters, progress and creator.
 */
package kd.wtc.wtbs.business.task.common;

/**
 * @program: wtc
 * @description: 创建/修改任务时需要传的字段
 */

public interface WTCTaskConstant {

    String ID = "id";
    String NAME = "name";
    String NUMBER = "number";
    /**
     * "taskid" is the key that TieTaskStatusCallBack filters the "wtte_calresult" row by.
     */
    String TASK_ID = "taskid";
    String VERSION = "version";
    String SOURCE = "source";
    String CATEGORY = "category";
    String HAS_SUB_TASK = "hassubtask";
    String START_DATE = "startdate";
    String END_DATE = "enddate";
    String TASK_STATUS = "taskstatus";
    String TIME_COST = "timecost";
    String TASK_DESC = "taskdesc";
    String EXT_PARAMS = "extParams";
    String ERR_CAUSE = "errcause";
    String ERR_CAUSE_TAG = "errcause_tag";
    String TOTAL_SUB_TASK = "totalsubtask";
    String FINISHED_SUB_TASK = "finishedsubtask";
    String REFRESH_TIME = "refreshtime";
    String PROGRESS = "progress";
    String CREATOR = "creator";
    String CREATOR_DOT_ID = "creator.id";
    String CREATE_TIME = "createtime";
}
