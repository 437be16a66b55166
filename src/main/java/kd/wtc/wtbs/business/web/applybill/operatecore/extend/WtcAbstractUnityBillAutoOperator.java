/*
 * Makes duty-date matching on unified bills automatic: the override hands this operator to an
 * automatic entry-matching service and starts it, while the inherited matching can still be run
 * separately.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore.extend;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.extend.UnifyEntryDutyDateAutoService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

/**
 * 单据智能填充
 */
public abstract class WtcAbstractUnityBillAutoOperator extends WtcAbstractUnityBillOperator {

    protected WtcAbstractUnityBillAutoOperator(UnifyBillInfoContext infoContext, List<DynamicObject> billLists, UnifyBillEnum billType) {
        super(infoContext, billLists, billType);
    }

    /**
     * 智能匹配工作安排
     */
    @Override
    public void matchDutyDate(){
        // A fresh service is built on every call, bound to this operator.
        UnifyEntryDutyDateAutoService service = new UnifyEntryDutyDateAutoService(this);
        service.startMatch();
    }

    /**
     * Runs the inherited matchDutyDate, which the override otherwise hides from outside callers.
     */
    public void superMatchDutyDate(){
        super.matchDutyDate();
    }
}
