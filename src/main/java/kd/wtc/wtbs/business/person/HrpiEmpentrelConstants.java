package kd.wtc.wtbs.business.person;

/**
 * 人员入离职记录常量
 */
public interface HrpiEmpentrelConstants {

    /**
     * 人员
     */
    String EMPLOYEE = "employee";

    /**
     * 用工关系类型
     */
    String LABORREL_TYPE = "laborreltype";

    /**
     * 用工关系状态
     */
    String LABORREL_STATUS = "laborrelstatus";
}
