/*
 * Holds the field keys for one task detail row, covering its task links, person and file
 * references, the real calculation period, and status and exception fields.
 */
package kd.wtc.wtbs.business.task.common;

/**
 * @program: wtc
 * @description: 创建/修改任务时需要传的字段
 */

public interface WTCTaskDetailConstant {

    String ID = "id";
    String TASK_ID = "taskid";
    String SUB_TASK_ID = "subtaskid";
    String ATT_PERSON = "employee";
    String EMPLOYEE = "employee";
    /**
     * The dotted keys are built from their base keys. For example, ATT_FILE_DOT_ID becomes
     * "attfile.id" and EMPLOYEE_ID becomes "employee.id".
     */
    String EMPLOYEE_ID = EMPLOYEE + ".id";
    String ATT_FILE = "attfile";
    String ATT_FILE_DOT_ID = ATT_FILE + ".id";
    String ATT_FILE_BO = "attfileboid";
    String ATT_FILE_BO_ID = ATT_FILE_BO + ".id";
    String ATT_TAG = "atttag";
    String ATT_TAG_DOT_ID = ATT_TAG + ".id";
    String REAL_CAL_START_DATE = "realcalstartdate";
    String REAL_CAL_END_DATE = "realcalenddate";
    /**
     * 任务状态
     */
    String TASK_DETAIL_STATE = "taskdetailstate";
    /**
     * 异常代码
     */
    String EX_CODE = "excode";
    /**
     * 异常描述
     */
    String EX_INFO = "exinfo";
    /**
     * 异常描述
     */
    String EX_INFO_TAG = "exinfo_tag";
    String KEY_AGREEDLOCATION = "agreedlocation";

}
