/*
 * Puts on every duty day of every bill entry the apply-period limits of the base setting that the
 * base-setting step matched for that day (so that step must run first): whether applying in
 * advance and after the fact are limited, with their units and offsets, in the base-setting
 * fields of the bill kind. A day without a base setting gets no limits. Lookups return date ->
 * limits in duty-info order (null for such a day); the apply-period check judges them with
 * AdvanceAfterValidateUtil.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBaseSetEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyARCAdvanceAndAfterService extends AbstractUnifyARCService<Map<Date, UnifyBillAdvanceAfterInfo>> {

    public UnifyARCAdvanceAndAfterService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        UnifyBaseSetEnum baseSetEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum()
                .getUnifyRuleCalEntryEnum().getBaseSetEnum();
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    DynamicObject baseSet = dutyInfo.getMatchBaseSet();
                    dutyInfo.setAdvanceAfterInfo(baseSet == null ? null : new UnifyBillAdvanceAfterInfo(dutyInfo.getDutyDate(),
                            new UnifyAdvanceAndAfterDetail(baseSet.getBoolean(baseSetEnum.getFieldAdvanceNeedInBaseSet()),
                                    baseSet.getString(baseSetEnum.getFieldAdvanceUnitInBaseSet()),
                                    baseSet.getInt(baseSetEnum.getFieldAdvanceNumberInBaseSet())),
                            new UnifyAdvanceAndAfterDetail(baseSet.getBoolean(baseSetEnum.getFieldAfterNeedInBaseSet()),
                                    baseSet.getString(baseSetEnum.getFieldAfterUnitInBaseSet()),
                                    baseSet.getInt(baseSetEnum.getFieldAfterNumberInBaseSet()))));
                }
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAdvanceAndAfter;
    }

    @Override
    protected Map<Date, UnifyBillAdvanceAfterInfo> getResult(long attFileBoId, Date dutyDateQueryStartTime,
                                                              Date dutyDateQueryEndTime, Long needMatchTypeId) {
        return dutyInfoMap(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId,
                UnifyBillDutyInfoResult::getAdvanceAfterInfo);
    }

    @Override
    protected Map<Date, UnifyBillAdvanceAfterInfo> getResult(long billId, int entryIndex) {
        return dutyInfoMap(billId, entryIndex, UnifyBillDutyInfoResult::getAdvanceAfterInfo);
    }
}
