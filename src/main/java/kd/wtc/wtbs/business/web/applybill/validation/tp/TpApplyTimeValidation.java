/*
 * Calculates the application duration of every entry that has not been cancelled, writes it to the
 * entry's duration fields, and validates it unless only the calculation was requested. Bus-trip
 * bills marked isnottrip are skipped entirely. Each entry first gets resetEntryParams, then a
 * fresh TpApplyTimeCalculateService built from param. Where needed, a TpApplyTimeCheckService then
 * runs, and all check results are merged into one.
 */
package kd.wtc.wtbs.business.web.applybill.validation.tp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.business.web.applybill.validation.tp.service.TpApplyTimeCalculateService;
import kd.wtc.wtbs.business.web.applybill.validation.tp.service.TpApplyTimeCheckService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillBaseSetEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;

/**
 * @Description 申请时长计算与校验
 */
public class TpApplyTimeValidation extends AbstractBillValidation {

    public static TpApplyTimeValidation newInstance() {
        return new TpApplyTimeValidation();
    }

    @Override
    protected BillResponse doValidate() {
        BillValidationResult billValidationResult = checkApplyTime();
        return BillResponse.of(billValidationResult);
    }

    private BillValidationResult checkApplyTime() {
        BillValidationResult billValidationResult = new BillValidationResult();
        for (int dyIndex = 0; dyIndex < dyList.size(); dyIndex++) {
            DynamicObject dynamicObject = dyList.get(dyIndex);
            // 不是出差单，或者出差单中的 isnottrip 为否的，进入申请时长校验
            // Short-circuit evaluation means isnottrip is read only for bus-trip bills. Any other
            // bill type always goes through to the calculation.
            if (checkEnum.getApplyBillBaseSetEnum() != ApplyBillBaseSetEnum.BUSTRIP || !dynamicObject.getBoolean("isnottrip")) {
                long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());
                DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
                // 开始校验
                for (int index = 0; index < entryEntity.size(); index++) {
                    DynamicObject entry = entryEntity.get(index);
                    // 过滤已撤销的分录
                    if (BillCommonService.getInstance().checkEntryCancelStatus(entry)) {
                        continue;
                    }
                    // 初始化必要参数
                    resetEntryParams(attFileBoId, dynamicObject, entry, index);
                    BillApplyTimeResult timeResult = new TpApplyTimeCalculateService(this.param).generateApplyTime();
                    // 设置分录时长字段
                    setCustomEntry(entry,timeResult);
                    // 需要校验且不是仅计算时长时，校验申请时长
                    if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init) && !onlyCalApplyTime) {
                        TpApplyTimeCheckService tpApplyTimeCheckService = new TpApplyTimeCheckService(param);
                        // The value checked is the same getTimeByUnit value that was just written
                        // to triptime.
                        BillValidationResult timeCheckResult = tpApplyTimeCheckService.checkApplyTime(timeResult.getTimeByUnit(),false);
                        billValidationResult.merge(timeCheckResult);
                    }
                }
            }
        }
        return billValidationResult;
    }

    /**
     * 设置分录时长字段
     * @param entry 单据分录
     * @param timeResult 时长结果
     */
    private void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult) {
        // triptime holds the duration in the result's unit, efftctime the other duration, unit the
        // unit, and strapplytime the text description.
        entry.set("triptime", timeResult.getTimeByUnit());
        entry.set("efftctime", timeResult.getOtherTime());
        entry.set("unit", timeResult.getUnit());
        entry.set("strapplytime", timeResult.getDesc());
    }



}
