/*
 * The part all matching steps of the unified bill services share: the operator they work for and
 * its shared context, the batch match over every bill of the context (after the operator's init),
 * recorded in the context's invoke status, and running it once before the first lookup.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

public abstract class AbstractUnifyMatchService<T> {

    private final WtcAbstractUnityBillOperator operator;

    protected AbstractUnifyMatchService(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
    }

    /** Fills the context's bill results with this step's data. */
    protected abstract void matchProcess();

    /** The call-chain step this service runs. */
    protected abstract UnifyCallChainEnum defineUnifyCallChainEnum();

    public WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    public UnifyBillInfoContext getBillInfoContext() {
        return operator.getInfoContext();
    }

    /** Runs this step over every bill of the context, again on each call. */
    public void startMatch() {
        operator.init();
        getBillInfoContext().getInvokeStatusInfo().put(defineUnifyCallChainEnum(), operator);
        matchProcess();
    }

    /** Runs this step when it has not run on the context yet, so a lookup reads filled results. */
    protected void matchIfAbsent() {
        if (!getBillInfoContext().getInvokeStatusInfo().containsKey(defineUnifyCallChainEnum())) {
            startMatch();
        }
    }
}
