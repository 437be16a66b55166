/*
 * Checks that detail numbers are handed out in one running sequence across batches, and that a
 * batch of zero yields an empty array.
 */
package kd.wtc.wtbs.business.quota;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbs.business.HostTest;

class QTlineDetailNumberServiceTest extends HostTest {

    @Test
    void genBatchNumGivesFreshNumbersAndNoneForZero() {
        String[] first = QTlineDetailNumberService.getInstance().genBatchNum(2);
        String[] second = QTlineDetailNumberService.getInstance().genBatchNum(1);

        // The second batch continues at 000003 instead of starting over, so numbers stay unique
        // between calls on the shared instance.
        assertArrayEquals(new String[]{"wtp_qtlinedetail-000001", "wtp_qtlinedetail-000002"}, first);
        assertArrayEquals(new String[]{"wtp_qtlinedetail-000003"}, second);
        assertEquals(0, QTlineDetailNumberService.getInstance().genBatchNum(0).length);
    }
}
