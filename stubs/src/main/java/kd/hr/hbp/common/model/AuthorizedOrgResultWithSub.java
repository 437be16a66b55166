// Stand-in for the platform: the admin orgs a user may see, each marked whether its subordinate
// orgs come with it.
package kd.hr.hbp.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResultWithSub implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean hasAllOrgPerm;
    private List<Long> hasPermOrgs = new ArrayList<>();
    private List<Long> includeSubOrgs = new ArrayList<>();

    public static AuthorizedOrgResultWithSub allOrg() {
        AuthorizedOrgResultWithSub result = new AuthorizedOrgResultWithSub();
        result.setHasAllOrgPerm(true);
        return result;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }

    public void setHasPermOrgs(List<Long> hasPermOrgs) {
        this.hasPermOrgs = hasPermOrgs;
    }

    /** The granted orgs whose subordinate orgs are granted too. */
    public List<Long> getIncludeSubOrgs() {
        return includeSubOrgs;
    }

    public void setIncludeSubOrgs(List<Long> includeSubOrgs) {
        this.includeSubOrgs = includeSubOrgs;
    }

    @Override
    public String toString() {
        return "AuthorizedOrgResultWithSub{hasAllOrgPerm=" + hasAllOrgPerm + ", hasPermOrgs=" + hasPermOrgs
                + ", includeSubOrgs=" + includeSubOrgs + '}';
    }
}
