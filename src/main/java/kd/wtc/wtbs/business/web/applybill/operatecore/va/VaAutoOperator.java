/*
 * Automatic operator for VA (leave) bills, drawing its bill list from the given context. The
 * archive-control services use it as the check context of any bill kind.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

public class VaAutoOperator extends WtcAbstractUnityBillAutoOperator {

    public VaAutoOperator(UnifyBillInfoContext infoContext) {
        super(infoContext, infoContext.getBillDys(), UnifyBillEnum.VA);
    }

    @Override
    public UnifyBillEnum getUnifyBillEnum() {
        return UnifyBillEnum.VA;
    }
}
