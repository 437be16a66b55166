/*
 * Enforces the maximum advance limit, meaning how far ahead of time an entry may be submitted.
 * Each entry of every bill in dyList whose end is today or later gets its base-set configuration
 * through BillPlanRuleBaseService. That configuration is packed with the file, employee, bill and
 * checked days into a BillServiceBaseNewSetInfo. All of these go in one batch to
 * BillBaseStateLessService.checkAdvanceAfter, which is asked only about MAX_ADVANCE. Failed
 * configuration lookups are merged into the result. Among limit failures, only the first failing
 * response becomes an entry error.
 */
package kd.wtc.wtbs.business.web.applybill.validation.tp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillPlanRuleBaseService;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description 最大提前提单期限校验
 */
public class TpAdviceAndAfterValidation extends AbstractBillValidation {

    public static TpAdviceAndAfterValidation newInstance() {
        return new TpAdviceAndAfterValidation();
    }

    @Override
    protected BillResponse doValidate() {
        // The whole check lives in maxAdvancePeroidCheck, and its result is wrapped as the
        // response.
        BillValidationResult billValidationResult = maxAdvancePeroidCheck();
        return BillResponse.of(billValidationResult);
    }


    /**
     * 校验最大提前提单期限
     */
    private BillValidationResult maxAdvancePeroidCheck() {
        BillValidationResult billValidationResult = new BillValidationResult();

        // 参数封装
        List<BillServiceBaseNewSetInfo> baseSet = new ArrayList<>(10);
        // Entry and its row index for each baseSet position.
        List<DynamicObject> checkEntries = new ArrayList<>(10);
        List<Integer> checkEntryIndexes = new ArrayList<>(10);
        //数据准备
        for (DynamicObject dynamicObject : dyList) {
            // File and employee ids are read once per bill and shared by all its entries.
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "employee");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            // 开始校验
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                //获取结束日期
                Date endDutyDate = new Date(entry.getDate(checkEnum.getEndDate()).getTime());
                //获取开始日期
                Date startDutyDate = new Date(entry.getDate(checkEnum.getStartDate()).getTime());

                // For custom start/end entries, both ends become the owning date, so the checked
                // range is that single day.
                if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entry.getString(checkEnum.getStartMethod()))) {
                    //结束日期取归属日期
                    endDutyDate = new Date(entry.getDate(checkEnum.getOwndate()).getTime());
                    //开始日期取归属日期
                    startDutyDate = new Date(entry.getDate(checkEnum.getOwndate()).getTime());
                }
                //仅处理结束日期不早于今天的数据
                if (endDutyDate.compareTo(WTCDateUtils.getDayBegin()) >= 0) {
                    resetEntryParams(attFileBoId, dynamicObject, entry, index);
                    // 获取基础配置表
                    BillPlanRuleBaseService billPlanRuleBaseService = new BillPlanRuleBaseService(this.param);
                    BillValidationResult result = billPlanRuleBaseService.getBaseSetDy();
                    // If the base-set lookup fails, its errors are merged and the entry is left
                    // out of the limit check.
                    if (result.isSuccess()) {
                        DynamicObject baseSetDy = (DynamicObject) result.getCustomData();
                        BillServiceBaseNewSetInfo baseSetInfo = new BillServiceBaseNewSetInfo();
                        baseSetInfo.setBaseSetDy(baseSetDy);
                        baseSetInfo.setAttFileBoId(attFileBoId);
                        baseSetInfo.setEmployeeBoId(employeeId);
                        // Every local day from start to end is checked, for example start on day 2
                        // and end on day 4 gives days 2, 3 and 4.
                        baseSetInfo.setCheckDates(WTCDateUtils.getLocalDateRange(startDutyDate, endDutyDate));
                        baseSetInfo.setBillDy(dynamicObject);

                        baseSet.add(baseSetInfo);
                        checkEntries.add(entry);
                        checkEntryIndexes.add(index);
                    } else {
                        billValidationResult.merge(result);
                    }
                }
            }
        }
        // 校验通过
        if (baseSet.isEmpty()) {
            return billValidationResult;
        }

        // 校验最大提前提单期限
        // 参数配置
        Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAndAfterInfo = new HashMap<>(16);
        Map<BillAdvanceAfterFieldEnum, String> maxField = new HashMap<>(16);
        maxField.put(BillAdvanceAfterFieldEnum.UNIT, "lateadvanceunit");
        maxField.put(BillAdvanceAfterFieldEnum.OFFSET, "lateadvancenumber");
        maxField.put(BillAdvanceAfterFieldEnum.CTRL, "islateadvanceapple");
        advanceAndAfterInfo.put(BillAdvanceAfterEnum.MAX_ADVANCE, maxField);

        BillBaseStateLessService service = new BillBaseStateLessService();
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> billServiceMaxAdvLimitResps = service.checkAdvanceAfter(baseSet,
                advanceAndAfterInfo);

        // A missing result map or missing MAX_ADVANCE list leaves the result unchanged.
        if (billServiceMaxAdvLimitResps == null) {
            return billValidationResult;
        }
        List<BillServiceAdvAfterResp> resps = billServiceMaxAdvLimitResps.get(BillAdvanceAfterEnum.MAX_ADVANCE);
        if (resps == null) {
            return billValidationResult;
        }
        // The position in resps matches the position in baseSet, which maps back to the entry and
        // its row index. Passing or null responses are skipped, and the first failure returns at
        // once, so at most one limit error is reported.
        for (int index = 0; index < resps.size(); index++) {
            BillServiceAdvAfterResp limitResp = resps.get(index);
            if (limitResp == null || limitResp.isPassCheck()) {
                continue;
            }
            int entryIndex = checkEntryIndexes.get(index);
            String maxLimitUnit = limitResp.getLimitUnit();
            BillPeriodInfoResp billPeriodInfoResp = limitResp.getBillPeriodInfoResp();
            // 构建限制信息
            Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableEmptyMap();
            List<ValidateErrorInfo> errInfos = WTCCollections.modifiableEmptyList();
            for (int dyIndex = 0; dyIndex < dyList.size(); dyIndex++) {
                validErrorInfoMap.put(dyIndex, errInfos);
            }
            // The ids stay 0 when the response carries no bill.
            long billId = 0;
            long entryId = 0;
            DynamicObject billDy = limitResp.getBillDy();
            if (billDy != null) {
                billId = billDy.getLong("id");
                DynamicObject entryDy = checkEntries.get(index);
                if (entryDy != null) {
                    entryId = entryDy.getLong("id");
                }
            }
            // 需考勤期间检查
            if (HRStringUtils.equals(maxLimitUnit, BaseSetUnitTypeEnum.PERIOD.getCode()) && billPeriodInfoResp != null) {
                // 期间提示信息拼接
                String adviceOrAfter = billPeriodInfoResp.getTipInfo();
                billValidationResult.addEntryError(entryIndex, billId, entryId, adviceOrAfter, BillValidFailEnum.MAX_LIMIT_ADVANCE);
                return billValidationResult;
            }
            Integer maxLimitNum = limitResp.getLimitNum();
            // Otherwise the message is built from the number and unit, for example 3 with the DAY
            // code gives the natural-day phrase for 3.
            String info = buildUnitInfoByBaseSet(maxLimitNum, maxLimitUnit);
            String adviceOrAfter = ResManager.loadKDString("已超出提单日期范围限制，最多只能提交{0}内的申请。", "BustripEntityCheckService_2", "wtc-wtbs-business",
                    new Object[]{info});
            billValidationResult.addEntryError(entryIndex, billId, entryId, adviceOrAfter, BillValidFailEnum.MAX_LIMIT_ADVANCE);
            return billValidationResult;
        }
        return billValidationResult;
    }

    /**
     * 根据基础设置动态构建错误时间单位描述
     *
     * @param failCheckAdvanceAfterNum  时间量
     * @param failCheckAdvanceAfterUnit 时间单位
     * @return 自然日，个月，考勤期间，工作日
     */
    private static String buildUnitInfoByBaseSet(Integer failCheckAdvanceAfterNum, String failCheckAdvanceAfterUnit) {
        // Any unit code outside the four known ones leaves the description empty.
        String info = "";
        if (BaseSetUnitTypeEnum.DAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个自然日", "BustripEntityCheckService_3", "wtc-wtbs-business",
                    new Object[]{failCheckAdvanceAfterNum});
        } else if (BaseSetUnitTypeEnum.MONTH.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个月", "BustripEntityCheckService_4", "wtc-wtbs-business",
                    new Object[]{failCheckAdvanceAfterNum});
        } else if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个考勤期间", "BustripEntityCheckService_5", "wtc-wtbs-business",
                    new Object[]{failCheckAdvanceAfterNum});
        } else if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个工作日", "BustripEntityCheckService_6", "wtc-wtbs-business",
                    new Object[]{failCheckAdvanceAfterNum});
        }
        return info;
    }

}
