/*
 * Runs three per-entry checks for an apply bill: every day of the entry's range has a scheme,
 * every day has a rule for the entry's type, and the start and end dates (or the owning date) lie
 * within the date range of the matched base setting. Each method reads the entry's start and end
 * dates from the inherited entry state and cuts them to day precision. It then asks the inherited
 * check operator for a per-day map and turns gaps into entry-level errors or warnings in a fresh
 * BillValidationResult. The methods share only that inherited state and keep none of their own, so
 * each returns its own result and they can run in any order.
 */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.BooleanUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 单据校验-方案、规则及日期范围校验能力
 *
 */
public class BillPlanRuleCheckService extends AbstractBillService {

    public BillPlanRuleCheckService(BillValidationParams params){
        super(params);
    }

    /**
     * 是否设置方案校验
     */
    public BillValidationResult checkEverDayHasPlan() {
        // A new result is made per call and stays free of messages when every day in the range has
        // a scheme.
        BillValidationResult billValidationResult = new BillValidationResult();

        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        // 取天粒度
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);
        // The map is keyed by day and a null value marks a day for which no scheme was found; the
        // containsValue(null) test below relies on this.
        Map<Date, DynamicObject> planDy = check.getPlanDy(attFileBoId, startDate, endDate);
        UnifyBillEnum unifyBillEnum = check.getUnifyBillEnum();
        if (planDy.containsValue(null)) {
            // 存在某天未找到方案 返回错误信息
            List<Date> nonPlanDayList = getNonRuleDays(planDy);
            // The first and last missing days bound the message, taken in the map's iteration
            // order, and days between them that do have a scheme are not excluded: missing days on
            // the 3rd and 5th give a range of the 3rd to the 5th.
            Date startNonPlanDay = nonPlanDayList.get(0);
            Date endNonRuleDay = nonPlanDayList.get(nonPlanDayList.size() - 1);
            String failMsg;
            // When start and end are the same day, only one day is missing and the single-day text
            // is used; otherwise the range text names both ends.
            if (startNonPlanDay.compareTo(endNonRuleDay) == 0) {
                failMsg = String.format(ResManager.loadKDString("%1$s未设置%2$s方案，无法申请。",
                    "BillCommonCheckHelper_1", "wtc-wtbs-business", new Object[0]),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonPlanDay), unifyBillEnum.getDescriptionStr());
            } else {
                failMsg = String.format(ResManager.loadKDString("%1$s至%2$s未设置%3$s方案，无法申请。",
                    "BillCommonCheckHelper_2", "wtc-wtbs-business", new Object[0]),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonPlanDay),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNonRuleDay), unifyBillEnum.getDescriptionStr());
            }
            // Only a non-empty message is recorded, and it is flagged SCHEME so callers can tell
            // scheme gaps from rule gaps.
            if (WTCStringUtils.isNotEmpty(failMsg)) {
                billValidationResult.addEntryError(rowIndex, billId, entryId, failMsg, BillValidFailEnum.SCHEME);
            }
        }

        return billValidationResult;
    }

    /**
     * 影响规则校验
     */
    public BillValidationResult checkEverDayHasRule() {
        BillValidationResult billValidationResult = new BillValidationResult();

        // 获取所有日期  每天都要校验
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        // 取天粒度
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);

        // The entry's type base-data id picks which rule applies, so unlike the scheme lookup this
        // one depends on the type.
        long type = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());

        // The map has the same contract as the scheme lookup: a null value means no rule was found
        // for that day.
        Map<Date, DynamicObject> ruleDy = check.getRuleCalDy(attFileBoId, startDate, endDate, type);
        UnifyBillEnum unifyBillEnum = check.getUnifyBillEnum();
        if (ruleDy.containsValue(null)) {
            // 存在某天未找到规则 返回错误信息
            List<Date> nonRuleDayList = getNonRuleDays(ruleDy);
            Date startNonRuleDay = nonRuleDayList.get(0);
            Date endNonRuleDay = nonRuleDayList.get(nonRuleDayList.size() - 1);
            String failMsg;
            if (startNonRuleDay.compareTo(endNonRuleDay) == 0) {
                failMsg =  String.format(ResManager.loadKDString("%1$s未设置%2$s规则，无法申请。",
                    "BillCommonCheckHelper_28", "wtc-wtbs-business", new Object[0]),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonRuleDay), unifyBillEnum.getDescriptionStr());
            } else {
                failMsg = String.format(ResManager.loadKDString("%1$s至%2$s未设置%3$s规则，无法申请。",
                    "BillCommonCheckHelper_29", "wtc-wtbs-business", new Object[0]),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonRuleDay),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNonRuleDay), unifyBillEnum.getDescriptionStr());
            }
            if (WTCStringUtils.isNotEmpty(failMsg)) {
                // The error is flagged RULE, the same flag the date-range check uses when no base
                // setting matches.
                billValidationResult.addEntryError(rowIndex, billId, entryId, failMsg, BillValidFailEnum.RULE);
            }
        }

        return billValidationResult;
    }

    /**
     * 日期范围校验
     * 校验开始日期和结束日期是否在基础配置的日期范围内
     *
     */
    public BillValidationResult checkEverDateRage() {
        // The outcome depends on two inputs: flags saying whether start and end (or the owning
        // date) lie in the range, and check levels read from the matched base setting, which
        // decide whether a miss is an error, a warning or ignored.
        BillValidationResult billValidationResult = new BillValidationResult();
        UnifyBillEnum unifyBillEnum = check.getUnifyBillEnum();
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        // The owning date is the field the roster check in this package writes on success; here it
        // is used only when the start method is not 0, 1 or 2.
        Date checkOwnDate = BillValidationUtils.timestampToDate(entryDy.getDate(checkEnum.getOwndate()));
        // 计算日期、需要校验的日期
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);

        long type = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
        String startMetohd = entryDy.getString(checkEnum.getStartMethod());
        DynamicObject startDy;

        // 开始日期和结束日期是否在其类型配置的日子范围内
        boolean startIsSatisfyDateRange = true;
        // Both flags start true, so an end that is not evaluated below can never fail.
        boolean endIsSatisfyDateRange = true;
        // With start method 0, 1 or 2 the start and end dates are tested each on their own; any
        // other value tests only the owning date.
        if(StringUtils.equalsAny(startMetohd, "0", "1", "2")) {
            // 分别比较开始日期和结束日期的日期范围
            Map<Date, DynamicObject> baseSetMap = check.getBaseSetDy(attFileBoId, startDate, endDate, type);
            // The base setting found for the start day supplies the check levels for both the
            // start and the end.
            startDy = baseSetMap.get(startDate);
            startIsSatisfyDateRange = BillValidationService.isSatisfyDateRange(check,
                applyAttr.getBillEntityCheckContext(), startDate);
            endIsSatisfyDateRange = BillValidationService.isSatisfyDateRange(check,
                applyAttr.getBillEntityCheckContext(), endDate);

        } else {
            // 按归属日期比较日期范围
            Map<Date, DynamicObject> baseSetMap = check.getBaseSetDy(attFileBoId, startDate, endDate, type);
            // Here the first entry of the map supplies the base setting, whatever day it belongs
            // to.
            startDy = baseSetMap.entrySet().iterator().next().getValue();
            boolean customIsSatisfyDateRange = BillValidationService.isSatisfyDateRange(check,
                applyAttr.getBillEntityCheckContext(), checkOwnDate);
            // The owning-date result lands on one side only: the start flag when the operator uses
            // the start, otherwise the end flag, while the other flag stays true.
            if(check.isUseStartOrEnd()) {
                startIsSatisfyDateRange = customIsSatisfyDateRange;
            } else {
                endIsSatisfyDateRange = customIsSatisfyDateRange;
            }
        }

        // 如果未匹配到基础配置
        if (startDy == null) {
            // Without a base setting there are no check levels to read, so a RULE error is
            // recorded and the method returns before either date is judged.
            String unMatchBaseSetTip = String.format(ResManager.loadKDString("未匹配到基础配置，请检查提交的单据是否存在时段重叠。",
                "BillCheckService_13", "wtc-wtbs-business", new Object[0]), unifyBillEnum.getDescriptionStr(),
                unifyBillEnum.getDescriptionStr());
            billValidationResult.addEntryError(rowIndex, billId, entryId, unMatchBaseSetTip, BillValidFailEnum.RULE);
            return billValidationResult;
        }

        // 开始日期和结束日期的校验级别
        String startDateCheckType = startDy.getString(checkEnum.getApplyBillBaseSetEnum().getAuditbegindate());
        String endDateCheckType = startDy.getString(checkEnum.getApplyBillBaseSetEnum().getAuditenddate());
        String failMsg;
        switch (startDateCheckType) {
            case "A":
                if (BooleanUtils.isNotTrue(startIsSatisfyDateRange)) {
                    failMsg = String.format(ResManager.loadKDString("开始时间不在该%1$s类型的日期范围内，无法申请%2$s。",
                        "BillCommonCheckHelper_17", "wtc-wtbs-business", new Object[0]), unifyBillEnum.getDescriptionStr(),
                        unifyBillEnum.getDescriptionStr());
                    billValidationResult.addEntryError(rowIndex, billId,
                        entryId, failMsg, BillValidFailEnum.START_DATERANGE);
                }
                break;
            case "B":
                // Warnings are never added in batch mode, so for batch entries level B has no
                // effect.
                if (BooleanUtils.isNotTrue(startIsSatisfyDateRange) && !isBatch) {
                    failMsg = ResManager.loadKDString("开始时间不在该%s类型的日期范围内。",
                        "BillCommonCheckHelper_18", "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
                    billValidationResult.addEntryWarning(rowIndex, billId, entryId, failMsg);
                }
                break;
            default:
                // 不做任何校验
                break;
        }
        // The end date is judged the same way against its own level, with END_DATERANGE on errors.
        switch (endDateCheckType) {
            case "A":
                if (BooleanUtils.isNotTrue(endIsSatisfyDateRange)) {
                    failMsg = String.format(ResManager.loadKDString("结束时间不在该%1$s类型的日期范围内，无法申请%2$s。",
                        "BillCommonCheckHelper_19", "wtc-wtbs-business", new Object[0]), unifyBillEnum.getDescriptionStr(),
                        unifyBillEnum.getDescriptionStr());
                    billValidationResult.addEntryError(rowIndex, billId,
                        entryId, failMsg, BillValidFailEnum.END_DATERANGE);
                }
                break;
            case "B":
                if (BooleanUtils.isNotTrue(endIsSatisfyDateRange)  && !isBatch) {
                    failMsg = ResManager.loadKDString("结束时间不在该%s类型的日期范围内。",
                        "BillCommonCheckHelper_20", "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
                    billValidationResult.addEntryWarning(rowIndex, billId, entryId, failMsg);
                }
                break;
            default:
                // 不做任何校验
                break;
        }
        
        return billValidationResult;
    }

    /**
     * Collects the days whose value is null, in the map's iteration order. Both callers call it
     * only after containsValue(null) is true, so the list they get is never empty and get(0) is
     * safe.
     */
    private static List<Date> getNonRuleDays(Map<Date, DynamicObject> ruleDy) {
        List<Date> list = new ArrayList<>();
        for (Iterator<Map.Entry<Date, DynamicObject>> iterator = ruleDy.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Date, DynamicObject> next = iterator.next();
            if (Objects.isNull(next.getValue())) {
                list.add(next.getKey());
            }
        }
        return list;
    }
}
