package kd.wtc.wtbs.business.person;

/**
 * HRPI个人信息服务-人员用户关系常量
 *
 */
public interface HrpiPersonUserRelConstants {

    /** 用户*/
    String USER = "user";

    /** 员工*/
    String EMPLOYEE = "employee";

    /** 启用*/
    String ENABLE = "enable";
}
