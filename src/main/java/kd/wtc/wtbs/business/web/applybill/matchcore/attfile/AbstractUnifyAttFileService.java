/*
 * A matching step that works per attendance file: its result is looked up by the file's business
 * id, on the first bill result of that file. The steps build on each other (file versions, then
 * plans, then rules, then types); the shared base runs the one a step reads first.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import java.util.function.Function;

import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyMatchService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public abstract class AbstractUnifyAttFileService<T> extends AbstractUnifyMatchService<T> {

    protected AbstractUnifyAttFileService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    protected abstract T getResult(long attFileBoId);

    public T getUnifyResult(long attFileBoId, WtcAbstractUnityBillOperator operator) {
        matchIfAbsent();
        return getResult(attFileBoId);
    }

    /** The value on the first bill result of the file, or absent when no bill is of that file. */
    protected T getFileResult(long attFileBoId, Function<UnifyBillResult, T> value, T absent) {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            if (billResult.getAttFileBoId() == attFileBoId) {
                return value.apply(billResult);
            }
        }
        return absent;
    }
}
