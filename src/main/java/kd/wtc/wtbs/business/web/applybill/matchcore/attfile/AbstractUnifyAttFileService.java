/*
 * A matching step that works per attendance file: its result is looked up by the file's business
 * id.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyMatchService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

public abstract class AbstractUnifyAttFileService<T> extends AbstractUnifyMatchService<T> {

    protected AbstractUnifyAttFileService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    protected abstract T getResult(long attFileBoId);

    public T getUnifyResult(long attFileBoId, WtcAbstractUnityBillOperator operator) {
        matchIfAbsent();
        return getResult(attFileBoId);
    }
}
