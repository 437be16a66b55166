/*
 * Scheduled task that starts BdDataUpgradeService's queued upgrade, passing "wtc" as dbKey. That
 * method ignores all four arguments, and the returned result is discarded.
 */
package kd.wtc.wtbs.business.upgrade;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

public class WTCBdDataUpgradeTask extends AbstractTask {
    @Override
    @SuppressWarnings("all")
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        BdDataUpgradeService service = new BdDataUpgradeService();
        service.afterExecuteSqlWithResult(null, null,
                "wtc", null);
    }
}
