/*
 * Forwards the authorized administrative-organization lookup unchanged to the HRCSMServiceImpl
 * singleton and returns its AuthorizedOrgResult.
 */
package kd.wtc.wtbs.business.web;

import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;

/**
 * 调用帮助类
 */

public class WTCInvokeServiceHelper {

    public static AuthorizedOrgResult getAuthorizedAdminOrgSet(String appId, String entityNumber, String permItemId,
                                                               String propertyKey) {
        // All four arguments pass through in the same order.
        return HRCSMServiceImpl.getInstance().getAuthorizedAdminOrgSet(appId, entityNumber, permItemId, propertyKey);
    }
}
