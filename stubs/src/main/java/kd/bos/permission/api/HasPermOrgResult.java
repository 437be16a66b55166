// Stand-in for the platform: the orgs a user holds a permission item in, or all orgs.
package kd.bos.permission.api;

import java.util.List;

public interface HasPermOrgResult {

    boolean hasAllOrgPerm();

    List<Long> getHasPermOrgs();
}
