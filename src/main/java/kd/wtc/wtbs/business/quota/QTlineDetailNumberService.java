/*
 * Generates batches of numbers for wtp_qtlinedetail records through the platform code-rule
 * service, scoped to the organisation of the current request.
 */
package kd.wtc.wtbs.business.quota;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class QTlineDetailNumberService {
    /**
     * Looked up from the application context once, when the class is initialised.
     */
    public static final QTlineDetailNumberService INSTANCE = WTCAppContextHelper.getBean(QTlineDetailNumberService.class);

    public static QTlineDetailNumberService getInstance() {
        return INSTANCE;
    }

    public String[] genBatchNum(int count) {
        // A zero or negative count returns an empty array without touching the code rule.
        if (count <= 0) {
            return new String[0];
        } else {
            // A new blank wtp_qtlinedetail object is the data the code rule is evaluated against.
            return CodeRuleServiceHelper.getBatchNumber("wtp_qtlinedetail", BusinessDataServiceHelper.newDynamicObject("wtp_qtlinedetail"), String.valueOf(RequestContext.get().getOrgId()), count);
        }
    }
}
