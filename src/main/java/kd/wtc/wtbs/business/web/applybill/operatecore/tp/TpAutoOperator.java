/*
 * Automatic operator for TP bills, drawing its bill list from the given context.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore.tp;

import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

public class TpAutoOperator extends WtcAbstractUnityBillAutoOperator {

    public TpAutoOperator(UnifyBillInfoContext infoContext) {
        super(infoContext, infoContext.getBillDys(), UnifyBillEnum.TP);
    }

    /**
     * Returns the same TP value given to the parent constructor, so the two must be changed
     * together.
     */
    @Override
    public UnifyBillEnum getUnifyBillEnum() {
        return UnifyBillEnum.TP;
    }
}
