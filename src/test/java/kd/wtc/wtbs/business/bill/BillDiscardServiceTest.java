/*
 * Stores two batches and bills of three kinds for discarded and kept attendance files, each with a
 * running workflow row keyed by its id. It then runs the discard service once per bill entity and
 * checks the stored results. A voided bill is flagged, set to status "F" and its workflow
 * abandoned. A bill inside a batch also hands its time and person back to the batch, and a batch
 * left with no live bill is voided too. The bill of file 3000 shares the leave batch and must stay
 * untouched.
 */
package kd.wtc.wtbs.business.bill;

import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;

/** The bills and batch bills of two discarded attendance files are voided and their workflows abandoned. */
class BillDiscardServiceTest extends HostTest {

    /**
     * The attendance file ids to discard; file 3000 is not among them.
     */
    private static final List<Long> DISCARDED = Arrays.asList(1000L, 2000L);

    @Test
    void billsOfDiscardedFilesAreVoidedWithTheirBatchesAndWorkflowsAndOtherFilesKeepTheirs() {
        // Two persons in audit with three days in all; the batched leave of file 2000 holds one of
        // each.
        DynamicObject leaveBatch = batch("wtabm_batchvaapply", 2);
        leaveBatch.set("totaltimeinday", new BigDecimal("3"));
        // Saved again so that the total, set after the helper's saves, is stored.
        new HRBaseServiceHelper("wtabm_batchvaapply").saveOne(leaveBatch);
        DynamicObject ownLeave = bill("wtabm_vaapply", 1000L, 0L, "C", "vatime");
        DynamicObject batchLeave = bill("wtabm_vaapply", 2000L, id(leaveBatch), "D", "vatime");
        DynamicObject otherLeave = bill("wtabm_vaapply", 3000L, id(leaveBatch), "D", "vatime");
        DynamicObject tripBatch = batch("wtam_batchbusitrip", 1);
        DynamicObject trip = bill("wtam_busitripbill", 1000L, id(tripBatch), "B", "sumtriptime");
        DynamicObject overtime = bill("wtom_overtimeapplybill", 2000L, 0L, "C", "vatime");

        // One call per bill entity, each with the same two file ids.
        BillDiscardService.getInstance().discardBill(DISCARDED, "wtabm_vaapply");
        BillDiscardService.getInstance().discardBill(DISCARDED, "wtam_busitripbill");
        BillDiscardService.getInstance().discardBill(DISCARDED, "wtom_overtimeapplybill");

        for (DynamicObject voided : new DynamicObject[]{ownLeave, batchLeave, trip, overtime}) {
            DynamicObject stored = stored(voided);
            assertTrue(stored.getBoolean("isattfilediscard"));
            assertEquals("F", stored.getString("billstatus"));
            assertEquals("abandoned", workflow(voided).getString("processstatus"));
        }
        // a bill outside a batch keeps its time; one in a batch gives its time back to the batch
        assertEquals(0, new BigDecimal("1").compareTo(stored(ownLeave).getBigDecimal("vatime")));
        assertEquals(0, BigDecimal.ZERO.compareTo(stored(batchLeave).getBigDecimal("vatime")));
        DynamicObject leftBatch = stored(leaveBatch);
        assertEquals("D", leftBatch.getString("billstatus"));
        // The leave batch goes from 2 persons and 3 days to 1 person and 2 days. It stays in audit
        // with its workflow running, since the bill of file 3000 is still live in it.
        assertEquals(1, leftBatch.getInt("countperson"));
        assertEquals(0, new BigDecimal("2").compareTo(leftBatch.getBigDecimal("totaltimeinday")));
        assertEquals("running", workflow(leaveBatch).getString("processstatus"));
        // a batch whose every bill is voided is voided too
        assertEquals("F", stored(tripBatch).getString("billstatus"));
        assertEquals("abandoned", workflow(tripBatch).getString("processstatus"));
        assertFalse(stored(otherLeave).getBoolean("isattfilediscard"));
        assertEquals("D", stored(otherLeave).getString("billstatus"));
        assertEquals("running", workflow(otherLeave).getString("processstatus"));
    }

    /** A batch bill in audit of the given persons, each with an entry not discarded, and its running workflow. */
    private static DynamicObject batch(String entity, int persons) {
        // Saved once to get an id, then saved again with one undiscarded entry per person; the
        // workflow row's business key is the batch id as a string.
        DynamicObject batch = save(entity, "billstatus", "D", "countperson", persons);
        for (int i = 0; i < persons; i++) {
            batch.getDynamicObjectCollection("entryentity").addNew().set("isattfilediscard", Boolean.FALSE);
        }
        new HRBaseServiceHelper(entity).saveOne(batch);
        save("wf_processinstance", "businesskey", String.valueOf(id(batch)), "processstatus", "running");
        return batch;
    }

    /** A bill of the file of one day (unit "A"), in the batch mid, with its running workflow. */
    private static DynamicObject bill(String entity, long attFile, long mid, String status, String timeField) {
        // billstatus and auditstatus share the given status; the time field's name differs by
        // entity and starts at 1 in unit "A"; mid 0 places the bill outside any batch.
        DynamicObject bill = save(entity, "attfile", attFile, "mid", mid, "billstatus", status, "auditstatus", status,
                "isattfilediscard", Boolean.FALSE, "unit", "A", timeField, new BigDecimal("1"));
        save("wf_processinstance", "businesskey", String.valueOf(id(bill)), "processstatus", "running");
        return bill;
    }

    private static DynamicObject stored(DynamicObject row) {
        // Reloads the row from its own entity by primary key, so assertions see what the service
        // stored rather than the object in memory.
        return new HRBaseServiceHelper(row.getDataEntityType().getName()).loadSingle(row.getPkValue());
    }

    private static DynamicObject workflow(DynamicObject bill) {
        // Finds the workflow row by the bill id as a string, the same key the helpers saved.
        return new HRBaseServiceHelper("wf_processinstance").queryOne("processstatus",
                new QFilter("businesskey", "=", String.valueOf(id(bill))));
    }
}
