/*
 * What a batch bill's rule check (BatchBillCheckService) is handed for one entry: the attendance
 * file, the check operator, the kind of check and the kind of bill.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;

public class BatchBillCheckParam {

    private final long attFileBoId;
    private final WtcAbstractUnityBillOperator check;
    private final ApplyBillCheckEnum checkEnum;
    private final UnifyBillEnum unifyBillEnum;

    public BatchBillCheckParam(long attFileBoId, WtcAbstractUnityBillOperator check, ApplyBillCheckEnum checkEnum,
                               UnifyBillEnum unifyBillEnum) {
        this.attFileBoId = attFileBoId;
        this.check = check;
        this.checkEnum = checkEnum;
        this.unifyBillEnum = unifyBillEnum;
    }

    public UnifyBillEnum getUnifyBillEnum() {
        return unifyBillEnum;
    }
}
