/*
 * Rejects an entry whose requested duration is zero by recording an entry-level error on the row,
 * bill and entry ids held by the base service. Nothing is checked when the business rule config
 * has this validator switched off.
 */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;

/**
 * <p>申请时长为0的校验处理</p>
 */
public class BillDurationZeroCheckService extends AbstractBillService{

    /**
     * 提单参数信息入口.
     *
     * @param params 提单校验参数.
     */
    public BillDurationZeroCheckService(BillValidationParams params) {
        super(params);
    }

    /**
     * <p>校验申请时长为0，给出错误信息.
     *
     * @param applyTime 申请时长.
     * @return 校验结果.
     */
    public BillValidationResult checkApplyTimeZero(BigDecimal applyTime) {
        BillValidationResult billValidationResult = new BillValidationResult();
        // When the named validator may not run, the empty result means the check passes.
        if (!check.getBizRuleConfig().canDoRun("kd.wtc.wtbs.opplugin.web.bill.validation.BillDurationZeroValidator")){
            return billValidationResult;
        }
        // compareTo ignores scale, so 0, 0.0 and 0.00 all count as zero. A null applyTime makes
        // compareTo throw NullPointerException, so callers must pass a value.
        if (BigDecimal.ZERO.compareTo(applyTime) == 0) {
            String errorMsg = ResManager.loadKDString("申请时长为0，不允许提单。", "BillCommonCheckHelper_12", "wtc-wtbs-business");
            // The error is attached to this entry with the LARGETZERO fail type. A non-zero
            // duration, including a negative one, leaves the result empty.
            billValidationResult.addEntryError(rowIndex, billId, entryId, errorMsg, BillValidFailEnum.LARGETZERO);
        }
        return billValidationResult;
    }
}
