/*
 * Rejects new trip change bills whose parent trip bill cannot be changed. Batch-sourced requests
 * pass at once; otherwise the parents of all ischange bills are read in one query and indexed by
 * id. A new change bill, one not loaded from the database, gets a CHANGESET error when its parent
 * is not marked isnewbill and another when the parent is marked isnottrip, so one bill may receive
 * both.
 */
package kd.wtc.wtbs.business.web.applybill.validation.tp;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.wtam.common.busitrip.BusiTripKDString;

/**
 * <p> 描述：校验父级单据状态
 */
public class TpParentBillStatusValidation extends AbstractBillValidation {

    public static TpParentBillStatusValidation newInstance() {
        return new TpParentBillStatusValidation();
    }


    @Override
    protected BillResponse doValidate() {
        return checkParentBillStatusOnChange();
    }

    /**
     * 校验父级单据状态
     *
     * @return BillResponse
     */
    private BillResponse checkParentBillStatusOnChange() {
        BillValidationResult billValidationResult = new BillValidationResult();
        if (applyAttr != null && BillSourceTypeEnum.BATCH == applyAttr.getSourceType()) {
            // 单据来源为业务批量动作时不校验
            return BillResponse.success();
        }
        List<DynamicObject> changeList = dyList.stream()
                .filter(dynamicObject -> dynamicObject.getBoolean("ischange"))
                .collect(Collectors.toList());
        List<Long> parentIds = changeList.stream().map(dy -> dy.getLong("parent")).collect(Collectors.toList());
        // With no change bills there are no parents to check, and the query is not run.
        if (parentIds.isEmpty()) {
            return BillResponse.success();
        }
        DynamicObject[] parentDys = HRBaseServiceHelper.create("wtam_busitripbill").queryOriginalArray("id,isnewbill,isnottrip,originalid", new QFilter[]{
                new QFilter("id", "in", parentIds)
        });
        // If a parent id appears twice, the first row is kept instead of toMap throwing on the
        // duplicate key.
        Map<Long, DynamicObject> parentDyMap = Arrays.stream(parentDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v1));
        boolean isFromSdk = applyAttr.getSourceType() == BillSourceTypeEnum.SDK;
        for (int index = 0; index < changeList.size(); index++) {
            DynamicObject changeBillDy = changeList.get(index);
            long billId = changeBillDy.getLong("id");
            DynamicObject parentDy = parentDyMap.get(changeBillDy.getLong("parent"));
            // For SDK requests, a parent whose originalid differs from its own id is skipped:
            // parent 10 with originalid 10 is checked, while parent 10 with originalid 5 is not.
            if (null != parentDy && isFromSdk && WTCDynamicObjectUtils.getBaseDataId(parentDy, "originalid") != parentDy.getLong("id")) {
                // SDK来源时，只校验原始单据与自身ID相同的父级单据
                continue;
            }
            // A parent missing from the query result, or a change bill that was already saved,
            // gets no check.
            if (null != parentDy && !changeBillDy.getDataEntityState().getFromDatabase()) {
                // 新增的变更单
                if (!parentDy.getBoolean("isnewbill")) {
                    String errMsg = BusiTripKDString.validateIsNewBillTip();
                    billValidationResult.addMainEntityError(-1, billId, errMsg, BillValidFailEnum.CHANGESET);
                }
                if (parentDy.getBoolean("isnottrip")) {
                    String errMsg = BusiTripKDString.validateIsNoTripTip();
                    billValidationResult.addMainEntityError(-1, billId, errMsg, BillValidFailEnum.CHANGESET);
                }
            }
        }
        return BillResponse.of(billValidationResult);
    }
}
