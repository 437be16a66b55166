// Stand-in for the platform: the permission service, answering from what was granted in
// stubs.platform.Permissions.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.HasPermOrgResultImpl;
import stubs.platform.Permissions;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean hasViewPermission(long userId, String appId, String entityNumber) {
        return Permissions.hasView(userId, appId, entityNumber);
    }

    public static boolean isSuperUser(long userId) {
        return Permissions.isSuperUser(userId);
    }

    /** The orgs the user holds the permission item in on the app's entity (all, some, or none when nothing was granted). */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        Permissions.OrgGrant grant = Permissions.orgs(userId, appId, entityNumber, permItemId);
        return grant == null ? new HasPermOrgResultImpl(false, new ArrayList<>())
                : new HasPermOrgResultImpl(grant.allOrgs, new ArrayList<>(grant.orgIds));
    }

    /** The same, asked within an org view type ("26": the HR org view); the grant is the same. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNumber,
                                                  String permItemId) {
        return getAllPermOrgs(userId, appId, entityNumber, permItemId);
    }

    /** The user's data rule on the entity, or null when none is set. */
    public static QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId) {
        return Permissions.dataRule(userId, entityNumber);
    }
}
