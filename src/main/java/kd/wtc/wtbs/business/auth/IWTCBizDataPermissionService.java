/*
 * Which orgs the current (or a given) user may act on for an app, an entity and a permission item:
 * as a platform result, an org filter, a default org, the intersection with the HR org view, or the
 * authorized admin orgs and their sub-orgs.
 */
package kd.wtc.wtbs.business.auth;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

public interface IWTCBizDataPermissionService {

    HasPermOrgResult getAllPermOrgs(String appId, String entityNum);

    HasPermOrgResult getAllPermOrgs(String appId, String entityNum, String permItemId);

    QFilter getAllPermOrgsWithOrgKey(String appNumber, String entityNumber, String orgKey);

    HasPermOrgResult getAllPermOrg(long userId, String appId, String entityNum, String permissionItem);

    List<Long> getPermAdminOrgIds(String appId, String entityId, String permKey, String permItemId, boolean isEnabled);

    long getUserHasPerOrgId(String entityName, String appId);

    Pair<Boolean, List<Long>> getAllPermOrg(String appNumber, String pageNumber, String permissionItem);

    List<Long> getSubAdminOrg(List<Long> adminOrgList);
}
