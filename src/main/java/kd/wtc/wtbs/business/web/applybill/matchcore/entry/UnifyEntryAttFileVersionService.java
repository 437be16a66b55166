/*
 * Puts on every duty day of every bill entry the attendance file version that holds on that day,
 * taken from the file's versions that the all-version step stored on the bill result (so that
 * step must run first). Lookups return date -> version in duty-info order; a day outside every
 * version maps to null.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyEntryAttFileVersionService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    public UnifyEntryAttFileVersionService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        BillAttFileService attFileService = BillAttFileService.getInstance();
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            List<DynamicObject> versions = billResult.getAllAttFileVersion();
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    dutyInfo.setAttFileVersion(versions == null ? null
                            : attFileService.getAttFileVersionByDate(versions, dutyInfo.getDutyDate()));
                }
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAttFileVersion;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return dutyInfoMap(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null, UnifyBillDutyInfoResult::getAttFileVersion);
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return dutyInfoMap(billId, entryIndex, UnifyBillDutyInfoResult::getAttFileVersion);
    }

}
