/*
 * Checks the permission helpers for user 1, who holds orgs 100 and 101 on wtam_leavebill and a
 * data rule that limits rows to org 100. getPermAdminOrgIdsQFilter turns the permitted orgs into
 * an "in" filter. noDataPermission tells whether a bill row falls outside the data rule and, when
 * given a view, posts a confirm message. isViewAuthChanged compares a new view with an old one.
 * After a super-user grant, the filter's operator becomes "<>" and the out-of-rule row is
 * accepted.
 */
package kd.wtc.wtbs.business.util;

import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.HostTest;
import stubs.platform.Permissions;
import stubs.platform.RecordingFormView;

class WTCPermUtilsTest extends HostTest {

    private static final String VIEW = "47150e89000000ac";
    /**
     * The message the view is expected to receive, in the recording view's "kind:text" form.
     */
    private static final String LOST = "confirm:您的数据权限已发生变更，无法继续操作。请重新打开页面。";

    @Test
    void limitsAdminOrgsAndTellsWhenARowIsNoLongerVisible() {
        // Registers the app so its number wtam matches id 1WTAM.
        save("bos_devportal_bizapp", "id", "1WTAM", "number", "wtam");
        long ours = id(save("wtam_leavebill", "org", 100L));
        long theirs = id(save("wtam_leavebill", "org", 200L));
        Permissions.grantOrgs(1L, "wtam", "wtam_leavebill", VIEW, Arrays.asList(100L, 101L), Collections.emptySet());
        Permissions.setDataRule(1L, "wtam_leavebill", new QFilter("org", "=", 100L));
        RecordingFormView view = new RecordingFormView(new FormShowParameter(), null);

        QFilter adminOrgs = WTCPermUtils.getPermAdminOrgIdsQFilter("wtam", "wtam_leavebill", "adminorg", VIEW, "org");
        assertEquals("in", adminOrgs.getCP());
        assertEquals(Arrays.asList(100L, 101L), adminOrgs.getValue());
        // Row "ours" has org 100 and passes the rule. Row "theirs" has org 200, so the check
        // returns true, and exactly one message, LOST, is posted.
        assertFalse(WTCPermUtils.noDataPermission(ours, "wtam_leavebill", "wtam", view, null));
        assertTrue(WTCPermUtils.noDataPermission(theirs, "wtam_leavebill", "wtam", view, VIEW));
        assertEquals(Collections.singletonList(LOST), view.getMessages());

        RecordingFormView changed = new RecordingFormView(new FormShowParameter(), null);
        // Cancelling data rights on the new view counts as a change, while a null new view is
        // reported as unchanged.
        changed.getFormShowParameter().setCancelDataRight(true);
        assertTrue(WTCPermUtils.isViewAuthChanged(changed, view));
        assertFalse(WTCPermUtils.isViewAuthChanged(null, view));

        Permissions.grantSuperUser(1L);
        assertEquals("<>", WTCPermUtils.getPermAdminOrgIdsQFilter("wtam", "wtam_leavebill", "adminorg", VIEW, "org").getCP());
        // With a null view the check has nowhere to post a message, and with the super-user grant
        // it returns false.
        assertFalse(WTCPermUtils.noDataPermission(theirs, "wtam_leavebill", "wtam", null, VIEW));
    }
}
