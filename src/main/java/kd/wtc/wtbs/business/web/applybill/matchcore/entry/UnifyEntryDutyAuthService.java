/*
 * Marks every duty day of every bill entry with whether the current user applies for himself: the
 * person of the attendance file version holding that day (which the file-version step stored, so
 * it must run first) is the current user's person. A day without a version, or a call without a
 * current person, is not his own. Lookups return date -> flag in duty-info order.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyEntryDutyAuthService extends AbstractUnifyEntryService<Map<Date, Boolean>> {

    public UnifyEntryDutyAuthService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        Long curEmployeeId = getOperator().getCurAttEmployeeId();
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    DynamicObject attFileVersion = dutyInfo.getAttFileVersion();
                    dutyInfo.setDutyAuth(attFileVersion != null && curEmployeeId != null
                            && WTCDynamicObjectUtils.getBaseDataId(attFileVersion, "employee.id") == curEmployeeId);
                }
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyAuth;
    }

    @Override
    protected Map<Date, Boolean> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return dutyInfoMap(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null, UnifyBillDutyInfoResult::getDutyAuth);
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        return dutyInfoMap(billId, entryIndex, UnifyBillDutyInfoResult::getDutyAuth);
    }
}
