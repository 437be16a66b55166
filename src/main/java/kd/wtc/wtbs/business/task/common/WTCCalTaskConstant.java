/*
 * Adds the field keys used when a calculation task is created or changed, on top of the shared
 * task keys. These cover the calculation date range, the file and person counters, and identifier,
 * organisation and placement filters. The keys also cover the calculation and match status fields.
 */
package kd.wtc.wtbs.business.task.common;

/**
 * @program: wtc
 * @description: 创建/修改任务时需要传的字段
 */

public interface WTCCalTaskConstant extends WTCTaskConstant{

    String CAL_STAR_TDATE = "calstartdate";
    String CAL_END_DATE = "calenddate";
    /**
     * Each total has matching run, succeeded, failed and not-run counters, one group for files and
     * one group for persons.
     */
    String TOTAL_ATT_FILE = "totalattfile";
    String RUN_ATT_FILE = "runattfile";
    String SUCCEED_ATT_FILE = "succeedattfile";
    String FAILED_ATT_FILE = "failedattfile";
    String NOT_RUN_ATT_FILE = "notrunattfile";
    String TOTAL_ATT_PERSON = "totalattperson";
    String RUN_ATT_PERSON = "runattperson";
    String SUCCEED_ATT_PERSON = "succeedattperson";
    String FAILED_ATT_PERSON = "failedattperson";
    String NOT_RUN_ATT_PERSON = "notrunattperson";
    String ATT_FILE_ID = "attFileId";
    String ATT_FILE_BO_ID = "attFileBoId";
    String ATT_PERSON_ID = "attPersonId";
    String EMPLOYEE_ID = "employeeId";
    String DEP_EMP_JOB_ID = "depEmpJobId";
    String ATT_TAG_ID = "attTagId";
    String SAVE_STEP = "saveStep";
    String CHECK_AUTH = "checkAuth";
    String PLAN_ID = "planId";
    /**
     * "calstatus" is the same field TieTaskStatusCallBack writes with the business status sign.
     */
    String CAL_TASK_STATUS = "calstatus";
    String MATCH_TASK_STATUS = "matchstatus";
    String POSITION = "position";
    String JOB = "job";
    String COMPANY = "company";
    String ADMIN_ORG = "adminorg";
    String AGREED_WORKPLACE = "agreedWorkplace";
    String ORG = "org";
    String AFFILIATE_ADMIN_ORG = "affiliateAdminOrg";
    String EMP_GROUP = "empGroup";
    String DEPENDENCY = "dependency";
    String WORKPLACE = "workplace";
    String TIE_PLAN_ID = "tiePlanId";
    String BACKTRACK = "backtrack";

}
