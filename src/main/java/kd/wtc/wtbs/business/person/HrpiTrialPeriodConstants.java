package kd.wtc.wtbs.business.person;

/**
 * HRPI试用期服务常量
 *
 */
public interface HrpiTrialPeriodConstants {

    /** 转正状态-已转正*/
    Long TRIALSTATUS_REGULAR_WORK = 30L;
}
