/*
 * Data-rule permission of the current or a given user: the row filter the user's data rules give
 * on an entity (through the hrcs data permission service), optionally narrowed to the orgs the user
 * holds the permission item in through the entity's org field, and a check of given rows against
 * the function permission and the data rule.
 */
package kd.wtc.wtbs.business.auth;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.AppInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class WTCDataPermissionServiceImpl implements IWTCDataPermissionService {

    /** The query (view) permission item. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    public static WTCDataPermissionServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(WTCDataPermissionServiceImpl.class);
    }

    /** The user's data-rule filter on the entity; null when the user has no rule there. */
    public QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId,
                               Map<String, Object> customParams) {
        return HRCSMServiceImpl.getInstance().getDataRule(userId, appId, entityNumber, permItemId, customParams);
    }

    /**
     * The user's data rule on the entity, and, unless the user holds the permission item in all
     * orgs, the condition that the org field orgKey is one of the orgs the user holds it in. Null
     * only when there is neither a rule nor an org limit.
     */
    @Override
    public QFilter getDataRule(long userId, String appId, String entityNumber, String orgKey, String permItemId,
                               Map<String, Object> customParams) {
        QFilter rule = getDataRule(userId, appId, entityNumber, permItemId, customParams);
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNumber, permItemId);
        if (permOrgs.hasAllOrgPerm()) {
            return rule;
        }
        QFilter orgFilter = new QFilter(orgKey, "in", permOrgs.getHasPermOrgs());
        return rule == null ? orgFilter : orgFilter.and(rule);
    }

    /**
     * For each given row id of the entity: whether the current user may see it, that is holds the
     * permission item on the app's entity and the row meets the user's data rule. Ids of rows that
     * do not exist are absent from the result.
     */
    public Map<Object, Boolean> checkPermissionAndMatchDataRule(String appNumber, String entityNumber, String permItemId,
                                                                Object[] pkIds, Map<String, Object> customParams) {
        long userId = RequestContext.get().getCurrUserId();
        Map<Object, Boolean> result = HRCSMServiceImpl.getInstance().matchDataRule(userId, appNumber, entityNumber,
                permItemId, new QFilter("id", "in", pkIds), customParams);
        if (!hasFunctionPermission(userId, appNumber, entityNumber, permItemId)) {
            Map<Object, Boolean> denied = new LinkedHashMap<>();
            result.keySet().forEach(id -> denied.put(id, Boolean.FALSE));
            return denied;
        }
        return result;
    }

    /** The view item is a view right on the form; any other item is held when the user holds it in some org. */
    private boolean hasFunctionPermission(long userId, String appNumber, String entityNumber, String permItemId) {
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return true;
        }
        if (permItemId == null || VIEW_PERM_ITEM.equals(permItemId)) {
            return PermissionServiceHelper.hasViewPermission(userId, appNumber, entityNumber);
        }
        AppInfo app = AppMetadataCache.getAppInfo(appNumber);
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(userId, app == null ? appNumber : app.getId(),
                entityNumber, permItemId);
        return permOrgs.hasAllOrgPerm() || !permOrgs.getHasPermOrgs().isEmpty();
    }
}
