// Stand-in for the platform: the permission service (as ServiceFactory gives it), answering from
// what was granted in stubs.platform.Permissions: the query item is a view right on the form, any
// other item is held where the user was granted orgs for it.
package kd.bos.permission.api;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.permission.model.CheckDimObjParam;
import stubs.platform.Permissions;

public class PermissionService {

    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    /** Whether the user holds the permission item on the app's entity. */
    public boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        if (Permissions.isSuperUser(userId)) {
            return true;
        }
        if (VIEW_PERM_ITEM.equals(permItemId)) {
            return Permissions.hasView(userId, appId, entityNumber);
        }
        Permissions.OrgGrant grant = Permissions.orgs(userId, appId, entityNumber, permItemId);
        return grant != null && (grant.allOrgs || !grant.orgIds.isEmpty());
    }

    /** 1 when the user holds the item in the dimension object (0: any org), else 0. */
    public int checkPermission(long userId, String dimType, long dimId, String appId, String entityNumber,
                               String permItemId) {
        if (dimId == 0L || Permissions.isSuperUser(userId)) {
            return checkPermission(userId, appId, entityNumber, permItemId) ? 1 : 0;
        }
        Permissions.OrgGrant grant = Permissions.orgs(userId, appId, entityNumber, permItemId);
        return grant != null && (grant.allOrgs || grant.orgIds.contains(dimId)) ? 1 : 0;
    }

    /** The objects (row and org) in whose org the user does not hold the item; empty when he holds it in all. */
    public List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNumber, String permItemId,
                                                       List<CheckDimObjParam> params) {
        return params.stream()
                .filter(param -> checkPermission(userId, "DIM_ORG", param.getDimensionOrg(), appId, entityNumber,
                        permItemId) != 1)
                .collect(Collectors.toList());
    }
}
