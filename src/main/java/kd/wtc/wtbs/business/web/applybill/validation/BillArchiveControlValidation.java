/*
 * Checks bills against archive (sealed period) control for the save operation. It builds one
 * BillArchiveControlCheckParam for all bills, with vacation properties by default or business-trip
 * properties when the check enum is BUSTRIP. The authorisation app and entity come from the apply
 * attributes. BillArchiveControlService validates all bills in one call, and its messages, keyed
 * by entry id, are mapped back to each bill's rows as ARCHIVE_CONTROL errors.
 */
package kd.wtc.wtbs.business.web.applybill.validation;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.archctrl.bill.BillArchiveControlService;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.IBillEntityProp;
import kd.wtc.wtbs.common.archctrl.TpBillEntityProp;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 校验封存期间
 */
public class BillArchiveControlValidation extends AbstractBillValidation {

    public static BillArchiveControlValidation newInstance() {
        return new BillArchiveControlValidation();
    }

    @Override
    public BillResponse doValidate() {
        //当事人授权
        UnifyBillApplyAttr applyAttr = check.getInfoContext().getApplyAttr();
        //封存相关
        Object billEntityProp = new VaBillEntityProp();
        BillTypeEnum billTypeEnum = BillTypeEnum.VACATIONBILL;
        if (ApplyBillCheckEnum.BUSTRIP == checkEnum) {
            billEntityProp = new TpBillEntityProp();
            billTypeEnum = BillTypeEnum.EVECTIONBILL;
        }
        // The operation key is fixed to save, with its localized name, whatever operation is
        // actually running.
        String opKey = "save";
        String opName = ResManager.loadKDString("保存", "BillCheckService_17", "wtc-wtbs-business");
        BillArchiveControlCheckParam checkParam = new BillArchiveControlCheckParam(
                dyList, (IBillEntityProp)billEntityProp, opKey);
        checkParam.setOpName(opName);
        checkParam.setBillTypeEnum(billTypeEnum);
        checkParam.setAppId(applyAttr.getAttFileF7AuthAppId());
        checkParam.setEntityId(applyAttr.getAttFileF7AuthEntity());
        //封存及应用归档校验
        Map<Long, List<String>> errorMsgMap = BillArchiveControlService.newInstance(checkParam, check).validateBillsArchCtrl();
        BillValidationResult billValidationResult = new BillValidationResult();
        for (DynamicObject dynamicObject : dyList) {
            long billId = dynamicObject.getLong("id");
            DynamicObjectCollection entryColl = dynamicObject.getDynamicObjectCollection("entryentity");
            // Cancelled rows are not skipped here; a row is reported only when the map holds
            // messages for its id.
            for (int index = 0; index < entryColl.size(); index++) {
                DynamicObject entryRow = entryColl.get(index);
                long entryId = entryRow.getLong("id");
                List<String> errorList = errorMsgMap.get(entryId);
                if (!WTCCollections.isEmpty(errorList)) {
                    // The copy is needed because the lambda captures only effectively final
                    // locals; each message becomes a separate error on the same row.
                    int finalIndex = index;
                    errorList.forEach(errorMsg -> billValidationResult.addEntryError(finalIndex, billId, entryId, errorMsg, BillValidFailEnum.ARCHIVE_CONTROL));
                }
            }
        }
        return BillResponse.of(billValidationResult);
    }
}
