/*
 * Holds the fully qualified class names that serve as keys into BillBizRuleConfig, so a validator
 * can call canDoRun with the same text the rule library stores as its service class. Constants are
 * grouped by business: shared checks first, then business trip, leave and overtime. Overtime
 * carries its own copies of the shared checks under its own package, so each business is switched
 * on or off separately.
 */
package kd.wtc.wtbs.business.web.applybill.validation.bizrule;

/**
 * Each value must match the stored service class text exactly; a value that differs finds no entry
 * in the config map, and canDoRun then treats that validator as enabled.
 */
public interface BillBizRuleConstants {
    //  ###########################################通用
    /**考勤档案版本授权校验*/
    public static final String BillAttFileVersionAuthValidator = "kd.wtc.wtbs.opplugin.web.bill.validation.BillAttFileVersionAuthValidator";
    /**申请时长为0校验*/
    public static final String BillDurationZeroValidator = "kd.wtc.wtbs.opplugin.web.bill.validation.BillDurationZeroValidator";
    /**单据为他人申请，但同时为考勤方案的申请时，则提示不允许校验*/
    public static final String BillOtherApplyForSelfValidator = "kd.wtc.wtbs.opplugin.web.bill.validation.BillOtherApplyForSelfValidator";
    /**参加工作时间校验*/
    public static final String BillWorkExperienceValidator = "kd.wtc.wtbs.opplugin.web.bill.validation.BillWorkExperienceValidator";



    // ###########################################出差
    /**出差开始\结束时间不能点中考勤决策影响日期且结束时间不能点中考勤决策影响日期*/
    public static final String TpAdviceAndAfterValidator = "kd.wtc.wtam.opplugin.web.busitripbill.validation.TpAdviceAndAfterValidator";
    /**出差同一时间出差单不允许重复申请*/
    public static final String TpRepeatWithVaValidator = "kd.wtc.wtam.opplugin.web.busitripbill.validation.TpRepeatWithVaValidator";

    //  ###########################################假期
    /**提前晚多少天，不能点中考勤决策影响日期*/
    public static final String VaAdviceAndAfterValidator = "kd.wtc.wtabm.opplugin.web.validation.VaAdviceAndAfterValidator";

    // ###########################################加班

    /**考勤档案版本授权校验*/
    public static final String OtBillAttFileVersionAuthValidator = "kd.wtc.wtom.opplugin.web.overworkapply.ot.validator.OtBillAttFileVersionAuthValidator";
    /**申请时长为0校验*/
    public static final String OtBillDurationZeroValidator = "kd.wtc.wtom.opplugin.web.overworkapply.ot.validator.OtBillDurationZeroValidator";
    /**参加工作时间校验*/
    public static final String OtBillWorkExperienceValidator = "kd.wtc.wtom.opplugin.web.overworkapply.ot.validator.OtBillWorkExperienceValidator";

    //提前晚多少天，不能点中考勤决策影响日期
    public static final String OtAdviceAndAfterValidator = "kd.wtc.wtom.opplugin.web.overworkapply.ot.validator.OtAdviceAndAfterValidator";



}
