/*
 * Lists, for each kind of employee record, the property names that are read when that record is
 * loaded. Being interface fields, the arrays are implicitly public, static and final.
 */
package kd.wtc.wtbs.business.model.attendperson;

/**
 * Most lists carry startdate, enddate and iscurrentdata, which match the timeline-based models,
 * while the employee list uses bsed/bsled to match Employee's fields. A dotted name such as
 * employee.id reads the referenced record's id, and a plain employee reads the reference itself;
 * TERMINATION_FIELDS and EMPPOSORGREL_FIELDS_NEW ask for both.
 */
public interface HRPIEntityPropertyConst {
    /**
     * 雇员，元数据
     */
    String[] EMPLOYEE_FIELDS_NEW = new String[]{"id", "boid", "globalperson", "number", "marriagestatus", "nationality", "gender", "empnumber", "name", "oldempnumber", "headsculpture", "birthday", "marriageregistdate", "isprimary", "bsed", "bsled"};

    /**
     * 任职组织信息
     */
    String[] ASSIGNMENT_FIELDS = new String[]{"id", "employee.id", "assignment.id", "org", "orgtype", "assignment.businesstype", "adminorg", "persongroup", "country", "isprimary", "startdate", "enddate", "primaryassignment", "iscurrentdata"};

    /**
     * 雇佣关系
     */
    String[] EMPENTREL_FIELDS_NEW = new String[]{"id", "employee", "startdate", "enddate", "entrydate", "laborreltype", "laborrelstatus", "candidate", "ishired", "enterprise", "iscurrentdata"};

    /**
     * 试用期信息
     */
    String[] TRIALPERIOD_FIELDS_NEW = new String[]{"id", "startdate", "enddate", "assignment", "employee", "preenddate", "realendate", "trialstartdate", "trialstatus", "iscurrentdata", "empstage.id", "modifytime"};

    /**
     * 人员岗位信息
     */
    String[] EMPJOBREL_FIELDS_NEW = new String[]{"id", "startdate", "enddate", "assignment", "employee", "joblevel", "jobgrade", "job", "company", "adminorg", "position", "jobclass", "jobseq", "hrbu", "jobfamily", "joblength", "jobscm", "orgrelseq", "iscurrentdata"};

    /**
     * 人员离职信息
     */
    String[] TERMINATION_FIELDS = new String[]{"id", "employee", "employee.id", "lastworkdate", "departdate", "startdate", "enddate", "assignment", "iscurrentdata"};

    /**
     * 人员主任职数据实体
     */
    String[] EMPPOSORGREL_FIELDS_NEW = new String[]{"id", "employee.id", "employee", "isprimary", "company", "adminorg", "position", "job", "startdate", "enddate", "posstatus", "postype", "workplace", "number", "assignment", "contractworkplace", "iscurrentdata", "timeseq", "orgrelseq"};

    /**
     * 司龄信息
     */
    String[] PERSERLEN_FIELDS_NEW = new String[]{"id", "employee", "firstjoincomdate", "joincomdate", "joinworktime", "assignment", "startdate", "enddate", "iscurrentdata"};
}
