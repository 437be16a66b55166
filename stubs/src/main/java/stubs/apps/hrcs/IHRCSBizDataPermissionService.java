// Stand-in for app hrcs (HR common services): authorized admin orgs, answering from the grants in
// stubs.platform.Permissions; an org granted with its subordinates brings the orgs under it today
// (through the haos stand-in).
package stubs.apps.hrcs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import stubs.apps.haos.IHAOSBatchAdminOrgInfoQueryService;
import stubs.platform.Permissions;

public class IHRCSBizDataPermissionService {

    public AuthorizedOrgResult getAuthorizedAdminOrgSet(Long userId, String appId, String entity, String permItemId,
                                                        String entityField) {
        Permissions.OrgGrant grant = Permissions.orgs(userId, appId, entity, permItemId);
        if (grant == null) {
            return new AuthorizedOrgResult(false, new ArrayList<>());
        }
        if (grant.allOrgs) {
            return new AuthorizedOrgResult(true, new ArrayList<>());
        }
        Set<Long> orgs = new LinkedHashSet<>(grant.orgIds);
        if (!grant.withSubOrgIds.isEmpty()) {
            List<Map<String, Object>> subs = new IHAOSBatchAdminOrgInfoQueryService()
                    .querySubOrgToList(new ArrayList<>(grant.withSubOrgIds), new Date(), null);
            subs.forEach(sub -> orgs.add((Long) sub.get("orgId")));
        }
        return new AuthorizedOrgResult(false, new ArrayList<>(orgs));
    }

    public boolean isIgnoreEntityDataRule(String appId, String entity) {
        return Permissions.isIgnoreDataRule(appId, entity);
    }

    public AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSub(Long userId, String appId, String entity,
                                                                    String permItemId, String entityField) {
        Permissions.OrgGrant grant = Permissions.orgs(userId, appId, entity, permItemId);
        if (grant != null && grant.allOrgs) {
            return AuthorizedOrgResultWithSub.allOrg();
        }
        AuthorizedOrgResultWithSub result = new AuthorizedOrgResultWithSub();
        result.setHasPermOrgs(grant == null ? Collections.emptyList() : new ArrayList<>(grant.orgIds));
        result.setIncludeSubOrgs(grant == null ? Collections.emptyList() : new ArrayList<>(grant.withSubOrgIds));
        return result;
    }
}
