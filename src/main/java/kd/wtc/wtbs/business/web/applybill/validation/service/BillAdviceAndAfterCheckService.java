/*
 * Applies the advance-or-after days restriction to one bill entry. It first asks the operator's
 * business-rule config whether the trip validator or the leave validator is enabled. It then
 * collects the per-day base settings for the entry's date range and fetches the detailed base
 * setting through BillPlanRuleBaseService. The dates, the employee and that setting go to
 * BillBaseStateLessService, and AdvanceAfterValidateUtil turns its per-kind results into either a
 * pass or a message for the returned BillResponse.
 */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.service.AdvanceAfterValidateUtil;
import kd.wtc.wtbs.business.web.applybill.validation.bizrule.BillBizRuleConstants;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBaseSetEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * Construction runs AbstractBillService's parameter checks, so an entry row must be present.
 */
public class BillAdviceAndAfterCheckService extends AbstractBillService {

    public BillAdviceAndAfterCheckService(BillValidationParams params) {
        super(params);
    }

    /**
     * 提前晚多少天不可申请校验(出差与其他单据按各自的业务规则区分)
     *
     */
    public BillResponse checkAdviceAndAfter() {
        // Only business trips use the trip key; any other bill type is gated by
        // VaAdviceAndAfterValidator.
        String validatorKey = UnifyBillEnum.TP == unifyBillEnum ? BillBizRuleConstants.TpAdviceAndAfterValidator
                : BillBizRuleConstants.VaAdviceAndAfterValidator;
        // A disabled rule skips the whole check and passes; an unconfigured rule runs.
        boolean canDoRun = check.getBizRuleConfig().canDoRun(validatorKey);
        if (!canDoRun) {
            return BillResponse.success();
        }
        // 获取单据的开始和结束时间
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        // Both ends are normalized by BillValidationUtils.timestampToDate before the lookup by
        // attendance file, date range and type.
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);

        // 获取分录中的类型
        long type = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());

        // 获取单据中时间段内的提前晚多少天的集合
        Map<Date, DynamicObject> advanceAndAfterInfo = check.getBaseSetDy(attFileBoId,startDate, endDate, type);
        // No base setting for any day in the range means nothing restricts the bill, so it passes.
        if (WTCCollections.isEmpty(advanceAndAfterInfo)) {
            return BillResponse.success();
        }

        // Dates are sorted before conversion so checkDates keeps ascending order. For example,
        // keys for the 3rd, 1st and 2nd become 1st, 2nd, 3rd, and two keys on the same day
        // collapse into one LocalDate.
        List<Date> sortedKeys = advanceAndAfterInfo.keySet().stream().sorted().collect(Collectors.toList());
        LinkedHashSet<LocalDate> checkDates = new LinkedHashSet<>(sortedKeys.size());
        for (Date sortedKey : sortedKeys) {
            LocalDate localDate = WTCDateUtils.toLocalDate(sortedKey);
            checkDates.add(localDate);
        }

        if (WTCCollections.isEmpty(sortedKeys)) {
            return BillResponse.success();
        }

        // The query carries the check dates and the employee found from the attendance file BoId;
        // the base setting and the file BoId are added below.
        BillServiceBaseNewSetInfo queryNewInfo = new BillServiceBaseNewSetInfo();
        queryNewInfo.setCheckDates(checkDates);
        queryNewInfo.setEmployeeBoId(check.getEmployeeIdByAttFileBoId(attFileBoId));
        //  获取明细设置项 getBaseSetDy
        BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(params);
        // If this fails, the check ends with that result turned into a response through
        // BillResponse.of.
        BillValidationResult result = billPlanRuleBaseService.getBaseSetDy();

        if (result.isSuccess()) {
            // On success the custom data must be the base setting DynamicObject, or the cast
            // fails.
            DynamicObject customData = (DynamicObject) result.getCustomData();
            queryNewInfo.setBaseSetDy(customData);
            queryNewInfo.setAttFileBoId(attFileBoId);
            // 提前晚多少天不可申请校验
            BillBaseStateLessService service = new BillBaseStateLessService();
            // Follows the bill enum through its plan, rule and rule entry to the base setting
            // enum, which names the fields that hold the advance and after settings for this bill
            // type.
            UnifyBaseSetEnum baseSetEnum = check.getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSetEnum();
            // Only one query is sent, so the result lists describe this entry alone.
            Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> billAdvanceAfterEnumListMap = service.checkAdvanceAfter(Lists.newArrayList(queryNewInfo), buildAdvanceAndAfterInfo(baseSetEnum));
            // item1 true means the entry passed; otherwise item2 holds the message.
            Tuple<Boolean, String> advanceAfterResp = AdvanceAfterValidateUtil.buildAdvanceAfterResp(billAdvanceAfterEnumListMap, queryNewInfo);
            if (advanceAfterResp.item1) {
                return BillResponse.success();
            }
            // The error carries no data, only the single message from the tuple.
            return BillResponse.error(null, Lists.newArrayList(advanceAfterResp.item2));
        }
        return BillResponse.of(result);
    }

    /**
     * Maps each kind of check (advance, after, max advance) to the base setting field names for
     * its on/off switch, unit and amount, so the stateless service can read those values from the
     * setting object. A new map is built on every call.
     */
    private Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> buildAdvanceAndAfterInfo(UnifyBaseSetEnum baseSetEnum) {
        Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> result = new HashMap<>(16);
        Map<BillAdvanceAfterFieldEnum, String> afterMap = new HashMap<>(16);
        afterMap.put(BillAdvanceAfterFieldEnum.CTRL, baseSetEnum.getFieldAfterNeedInBaseSet());
        afterMap.put(BillAdvanceAfterFieldEnum.UNIT, baseSetEnum.getFieldAfterUnitInBaseSet());
        afterMap.put(BillAdvanceAfterFieldEnum.OFFSET, baseSetEnum.getFieldAfterNumberInBaseSet());

        Map<BillAdvanceAfterFieldEnum, String> advanceMap = new HashMap<>(16);
        advanceMap.put(BillAdvanceAfterFieldEnum.CTRL, baseSetEnum.getFieldAdvanceNeedInBaseSet());
        advanceMap.put(BillAdvanceAfterFieldEnum.UNIT, baseSetEnum.getFieldAdvanceUnitInBaseSet());
        advanceMap.put(BillAdvanceAfterFieldEnum.OFFSET, baseSetEnum.getFieldAdvanceNumberInBaseSet());

        Map<BillAdvanceAfterFieldEnum, String> maxAdvanceMap = new HashMap<>(16);
        maxAdvanceMap.put(BillAdvanceAfterFieldEnum.CTRL, baseSetEnum.getFieldMaxAdvanceNeedInBaseSet());
        maxAdvanceMap.put(BillAdvanceAfterFieldEnum.UNIT, baseSetEnum.getFieldMaxAdvanceUnitInBaseSet());
        maxAdvanceMap.put(BillAdvanceAfterFieldEnum.OFFSET, baseSetEnum.getFieldMaxAdvanceNumberInBaseSet());

        result.put(BillAdvanceAfterEnum.ADVANCE, advanceMap);
        result.put(BillAdvanceAfterEnum.AFTER, afterMap);
        result.put(BillAdvanceAfterEnum.MAX_ADVANCE, maxAdvanceMap);
        return result;
    }
}
