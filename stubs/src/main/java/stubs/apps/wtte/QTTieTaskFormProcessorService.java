// Stand-in for app wtte (attendance calculation): its form processor of quota calculation tasks
// (category wtte_qttie). It builds and saves the task as the card-match processor does (one detail
// row per attendance file, extParams passed on), keeps the business parameter accountmode in the
// task request's parameters, and saves the task's quota result row (keyed by taskid) in that
// account mode's result table (wtte_qtcalresultc for mode C, else wtte_qtcalresult).
package stubs.apps.wtte;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import stubs.apps.wtpm.MatchTaskFormProcessorService;

public class QTTieTaskFormProcessorService extends MatchTaskFormProcessorService {

    private static final String ACCOUNT_MODE = "accountmode";

    public QTTieTaskFormProcessorService() {
        super("wtte_qttie", "wtte_qtcal", "Quota calculation", "wtte_qtcalresult", "taskid");
    }

    @Override
    protected Map<String, Object> requestParams(Map<String, Object> businessParams) {
        Map<String, Object> params = new HashMap<>();
        params.put(ACCOUNT_MODE, businessParams.get(ACCOUNT_MODE));
        return params;
    }

    @Override
    protected HRBaseServiceHelper resultHelper(Map<String, Object> businessParams) {
        return QTAccountModeHelper.getDaoByAccountMode((String) businessParams.get(ACCOUNT_MODE));
    }
}
