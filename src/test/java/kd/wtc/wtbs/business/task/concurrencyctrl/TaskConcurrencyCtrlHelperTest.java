/*
 * Checks TaskConcurrencyCtrlHelper's key claims. getRunningKeyList claims keys for a task type
 * under two ids and returns those keys another claim already holds. Claims are kept apart per type
 * and are freed by sub-task id or by clearResentKeys. A type whose trace config disables the
 * control claims nothing. The AfterEach resets that project param so the switch does not leak into
 * other tests.
 */
package kd.wtc.wtbs.business.task.concurrencyctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

class TaskConcurrencyCtrlHelperTest extends HostTest {

    /**
     * Project param read for the wtte_qttie type; its enableTaskConcurrencyCtrl flag switches the
     * control.
     */
    private static final String TRACE_CONFIG = "kd.wtc.wtbs.task.trace.wtte_qttie";


    @AfterEach
    void clearParams() {
        WTCAppContextHelper.setProjectParam(TRACE_CONFIG, null);
    }

    @Test
    void claimsAKeyOnceAndRefusesASecondClaimOfIt() {
        TaskConcurrencyCtrlHelper ctrl = TaskConcurrencyCtrlHelper.getInstance();
        // The first claim of keys 1, 2 and 3 under 10 and 11 finds none held, so the result is
        // empty and all three are stored.
        assertTrue(ctrl.getRunningKeyList("wtte_tie", Arrays.asList(1L, 2L, 3L), 10L, 11L).isEmpty());

        // Key 2 is already held and is returned; key 4 is new and gets claimed, which makes four
        // stored rows.
        assertEquals(Collections.singleton(2L), ctrl.getRunningKeyList("wtte_tie", Arrays.asList(2L, 4L), 20L, 21L));
        assertEquals(4, ctrl.queryByKeys("wtte_tie", Arrays.asList(1L, 2L, 3L, 4L)).length);
    }

    @Test
    void releasesClaimsBySubTaskAndKeepsTypesApart() {
        TaskConcurrencyCtrlHelper ctrl = TaskConcurrencyCtrlHelper.getInstance();
        ctrl.getRunningKeyList("wtte_tie", Arrays.asList(1L, 2L), 10L, 11L);
        // The same keys under another type do not clash with the wtte_tie claims.
        assertTrue(ctrl.getRunningKeyList("wtte_qttie", Arrays.asList(1L, 2L), 30L, 31L).isEmpty());

        // Dropping the claims of sub-task 11 frees keys 1 and 2 for wtte_tie, so the new claim of
        // key 2 succeeds.
        ctrl.deleteBySubTaskIds("wtte_tie", Collections.singletonList(11L));
        assertTrue(ctrl.getRunningKeyList("wtte_tie", Collections.singletonList(2L), 20L, 21L).isEmpty());
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)),
                ctrl.getRunningKeyList("wtte_qttie", Arrays.asList(1L, 2L), 40L, 41L));

        // a type whose trace config turns the control off claims nothing
        WTCAppContextHelper.setProjectParam(TRACE_CONFIG, "{\"enableTaskConcurrencyCtrl\":false}");
        // With the control off, the result is empty even though key 1 is held, and key 9 is not
        // stored.
        assertTrue(ctrl.getRunningKeyList("wtte_qttie", Arrays.asList(1L, 9L), 50L, 51L).isEmpty());
        assertEquals(0, ctrl.queryByKeys("wtte_qttie", Collections.singletonList(9L)).length);

        // Called with 0, this removes the wtte_tie claim on key 2 made under 20 and 21, leaving
        // neither key stored.
        ctrl.clearResentKeys(0);
        assertEquals(0, ctrl.queryByKeys("wtte_tie", Arrays.asList(1L, 2L)).length);
    }
}
