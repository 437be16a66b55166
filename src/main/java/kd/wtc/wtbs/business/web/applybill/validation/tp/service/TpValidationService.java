/*
 * Chooses the operator that change bills are validated against and stores it on the given
 * operator. Change bills among the context's init infos supply their parent ids, and those parent
 * records are loaded from wtam_busitripbill. The records are wrapped in a BustripBillCheckService
 * for TP, and its operator, with entries mapped from the parents, becomes the change operator.
 * When no change bill or no stored parent is found, the given operator becomes its own change
 * operator.
 */
package kd.wtc.wtbs.business.web.applybill.validation.tp.service;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.service.BustripBillCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class TpValidationService {
    public static void initChangeOperator(WtcAbstractUnityBillOperator check) {
        if (check == null) return;
        // An operator that is already set is kept, so repeated calls do no further loading.
        if (check.getChangeBillOperator() != null) {
            return;
        }
        UnifyBillInfoContext billInfoContext = check.getInfoContext();
        // A missing context or missing init infos leave the change operator null rather than
        // pointing it at the operator itself.
        if (billInfoContext == null) {
            return;
        }
        List<UnifyBillApplyInitInfo> initInfos = billInfoContext.getInitInfos();
        if (initInfos == null) {
            return;
        }

        List<DynamicObject> currentBillDys = initInfos.stream()
                .map(UnifyBillApplyInitInfo::getBillDy)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // Only rows flagged ischange contribute, and the set merges duplicate parent ids, so two
        // change bills of one parent load that parent once.
        Set<Long> parentBillIds = currentBillDys.stream()
                .filter(item -> item.getBoolean("ischange"))
                .map(item -> item.getLong("parent"))
                .collect(Collectors.toSet());

        if (WTCCollections.isNotEmpty(parentBillIds)) {
            DynamicObject[] parentBillArr = HRBaseServiceHelper.create("wtam_busitripbill")
                    .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", parentBillIds)});

            // Ids that match no stored record give an empty array, which falls through to the
            // self-assignment below.
            if (parentBillArr.length > 0) {
                BustripBillCheckService tpBillCheckService = new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP,
                        UnifyBillEnum.TP, Lists.newArrayList(parentBillArr), null, billInfoContext.getApplyAttr());

                WtcAbstractUnityBillOperator tpOperator = tpBillCheckService.getTpOperator();
                // billEntryToMap runs on the same parent records that built the service, before
                // the operator is stored.
                tpOperator.billEntryToMap(Lists.newArrayList(parentBillArr));
                check.setChangeBillOperator(tpOperator);
                return;
            }
        }
        // Reached when there is no change bill or none of its parents exist.
        check.setChangeBillOperator(check);
    }

}
