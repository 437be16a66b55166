/*
 * Validates the change set of trip change bills: each entry of a bill flagged ischange is checked
 * against the entry it changes. The change bill operator on check must be initialised first,
 * because its entry map, keyed by entryparentid, supplies the parent entry and, through it, the
 * parent bill's attachment id used to reset param. A TpChangeCheckService built from that param
 * checks the changed entry, and every result is merged into one response.
 */
package kd.wtc.wtbs.business.web.applybill.validation.tp;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.business.web.applybill.validation.tp.service.TpChangeCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.tp.service.TpValidationService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * <p> 描述：出差申请单变更集校验
 */
public class TpChangeSetValidation extends AbstractBillValidation {

    public static TpChangeSetValidation newInstance() {
        return new TpChangeSetValidation();
    }

    @Override
    public BillResponse doValidate() {
        // Needed first, because checkChangeSet looks up parent entries in the change bill
        // operator's entry map.
        TpValidationService.initChangeOperator(check);
        return checkChangeSet();
    }

    /**
     * 校验变更单的变更集
     *
     * @return BillResponse
     */
    private BillResponse checkChangeSet() {

        BillValidationResult billValidationResult = new BillValidationResult();

        List<DynamicObject> changeList = dyList.stream()
                .filter(dynamicObject -> dynamicObject.getBoolean("ischange"))
                .collect(Collectors.toList());
        // 没有变更单时直接通过
        if (changeList.isEmpty()) {
            return BillResponse.success();
        }

        for (int dyIndex = 0; dyIndex < changeList.size(); dyIndex++) {
            DynamicObject dynamicObject = changeList.get(dyIndex);
            DynamicObjectCollection entryEntity  = dynamicObject.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                // Entries for which checkEntryCancelStatus returns true are left out of the check.
                if(BillCommonService.getInstance().checkEntryCancelStatus(entry)){
                    continue;
                }
                long entryParentId = entry.getLong("entryparentid");
                DynamicObject entryDy = check.getChangeBillOperator().getEntryMap().get(entryParentId);
                // An entry whose entryparentid has no match in the map is skipped without an
                // error.
                if (null != entryDy) {
                    DynamicObject parentBill = (DynamicObject) entryDy.getParent();
                    long parentAttFile = WTCDynamicObjectUtils.getBaseDataId(parentBill, checkEnum.getAttfile());
                    // param is reset from the parent entry and the parent bill's attachment id,
                    // while index is the entry's position in the change bill, so the new entry is
                    // checked against the settings of the entry it changes.
                    resetEntryParams(parentAttFile, dynamicObject, entryDy, index);
                    TpChangeCheckService tpChangeCheckService = new TpChangeCheckService(param);
                    BillValidationResult result = tpChangeCheckService.checkChangeSet(entry);
                    billValidationResult.merge(result);
                }
            }
        }
        return BillResponse.of(billValidationResult);
    }
}
