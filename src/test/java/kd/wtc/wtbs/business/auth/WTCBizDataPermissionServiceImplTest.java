/*
 * Tests which orgs WTCBizDataPermissionServiceImpl reports for a leave bill as grants change
 * through the Permissions stub for user 1. It covers the empty case, a plain org list and its
 * filter, and the default org. It also covers the intersection with the orgs of an HR org view
 * (tree type 26), and how a custom item depends on the view item once the entity lists that item.
 */
package kd.wtc.wtbs.business.auth;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.util.third.tuple.Pair;
import stubs.platform.Permissions;

class WTCBizDataPermissionServiceImplTest extends HostTest {

    /**
     * The permission item the tests use as the view item. The last two tests add it to the bill's
     * permission items, which makes custom items depend on it.
     */
    private static final String VIEW = "47150e89000000ac";
    private static final String BILL = "wtam_leavebill";

    private final WTCBizDataPermissionServiceImpl service = WTCBizDataPermissionServiceImpl.getInstance();

    @Test
    void answersFromTheOrgsGrantedToTheUser() {
        save("bos_devportal_bizapp", "id", "1WTAM", "number", "wtam");
        // With no grant, the service reports no all-org right and an empty list, a null filter,
        // and 0 as the default org.
        HasPermOrgResult none = service.getAllPermOrgs("1WTAM", BILL);
        assertFalse(none.hasAllOrgPerm());
        assertTrue(none.getHasPermOrgs().isEmpty());
        assertNull(service.getAllPermOrgsWithOrgKey("wtam", BILL, "org"));
        assertEquals(0L, service.getUserHasPerOrgId(BILL, "wtam"));

        Permissions.grantOrgs(1L, "1WTAM", BILL, VIEW, Arrays.asList(103L, 101L), Collections.emptySet());
        QFilter orgFilter = service.getAllPermOrgsWithOrgKey("wtam", BILL, "org");

        // The granted orgs come back in grant order, 103 then 101, and the filter carries the same
        // list.
        assertEquals(Arrays.asList(103L, 101L), service.getAllPermOrgs("1WTAM", BILL).getHasPermOrgs());
        assertEquals("org", orgFilter.getProperty());
        assertEquals(Arrays.asList(103L, 101L), orgFilter.getValue());
    }

    @Test
    void picksADefaultOrgAndIntersectsWithTheHrOrgView() {
        save("bos_devportal_bizapp", "id", "1WTAM", "number", "wtam");
        // The HR view gets its own id. Each org is saved in both that view and view 26, so the
        // view's org list is 103, 101, 102, 104.
        long viewId = (Long) save("bos_org_viewschema", "number", "hr", "treetype", "26").getPkValue();
        for (long org : new long[]{103L, 101L, 102L, 104L}) {
            save("bos_org_structure", "org", org, "view", viewId);
            save("bos_org_structure", "org", org, "view", 26L);
        }
        // Org 109 is granted but is not in the view, so it drops out of the intersected lists.
        Permissions.grantOrgs(1L, "1WTAM", BILL, VIEW, Arrays.asList(102L, 101L, 109L), Collections.emptySet());

        // the user's own org 100 is outside the view, so the smallest permitted org is the default
        assertEquals(101L, service.getUserHasPerOrgId(BILL, "wtam"));
        // Once the request org, 102, is one the user holds, it is chosen as the default instead of
        // the smallest.
        RequestContext.get().setOrgId(102L);
        assertEquals(102L, service.getUserHasPerOrgId(BILL, "wtam"));

        Pair<Boolean, List<Long>> viewOrgs = service.getAllPermOrg("wtam", BILL, VIEW);
        assertFalse(viewOrgs.getLeft());
        // The intersection of 102, 101, 109 with the view is 101 and 102, in ascending order.
        assertEquals(Arrays.asList(101L, 102L), viewOrgs.getRight());

        // a custom item counts only where the view item is held too, once the entity registers the view item
        Permissions.grantOrgs(1L, "1WTAM", BILL, "custom", Arrays.asList(104L, 102L), Collections.emptySet());
        // While the entity does not list the view item, the custom grant stands alone: 104 and 102
        // give 102, 104.
        assertEquals(Arrays.asList(102L, 104L), service.getAllPermOrg("wtam", BILL, "custom").getRight());
        EntityMetadataCache.getPermissionItems(BILL).add(VIEW);
        // Now the custom orgs must also hold the view item, so {102, 104} meets {101, 102} at 102.
        assertEquals(Collections.singletonList(102L), service.getAllPermOrg("wtam", BILL, "custom").getRight());

        Permissions.grantAllOrgs(1L, "1WTAM", BILL, VIEW);
        assertTrue(service.getAllPermOrg("wtam", BILL, VIEW).getLeft());
        // An all-org view grant returns every org of the view in saved order: 103, 101, 102, 104.
        assertEquals(Arrays.asList(103L, 101L, 102L, 104L), service.getAllPermOrg("wtam", BILL, VIEW).getRight());
    }

    @Test
    void allViewOrgsLeaveTheCustomItemsOrgs() {
        save("bos_devportal_bizapp", "id", "1WTAM", "number", "wtam");
        long viewId = (Long) save("bos_org_viewschema", "number", "hr", "treetype", "26").getPkValue();
        for (long org : new long[]{101L, 102L}) {
            save("bos_org_structure", "org", org, "view", viewId);
        }
        EntityMetadataCache.getPermissionItems(BILL).add(VIEW);
        Permissions.grantAllOrgs(1L, "1WTAM", BILL, VIEW);
        Permissions.grantOrgs(1L, "1WTAM", BILL, "custom", Collections.singletonList(102L), Collections.emptySet());

        // Even with all view orgs held, the custom item reports only its own org, 102, and no
        // all-org right.
        Pair<Boolean, List<Long>> orgs = service.getAllPermOrg("wtam", BILL, "custom");

        assertFalse(orgs.getLeft());
        assertEquals(Collections.singletonList(102L), orgs.getRight());
    }
}
