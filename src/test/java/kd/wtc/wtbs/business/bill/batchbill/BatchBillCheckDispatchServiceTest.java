/*
 * Runs the batch check dispatcher on three leave bills: one bill of a live file and two bills of a
 * file whose every version is discarded. A subclass forces the smallest chunk sizes so that even
 * this batch is split. The check is called by service and method name for the wtabm app. The
 * result must fail exactly the two bills of the discarded file, give a single message for that
 * person, and still list all three bills.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;

/** A batch of leave bills of two people is checked by the leave app, one person per chunk, in parallel. */
class BatchBillCheckDispatchServiceTest extends HostTest {

    @Test
    void eachPersonsBillsAreCheckedByTheLeaveAppAndTheBillsOfADiscardedFileFail() {
        // Linking attfile and employee to their base entities lets the check resolve a bill's
        // plain ids into file and employee rows.
        MetadataServiceHelper.getDataEntityType("wtabm_vaapply").setRefEntity("attfile", "wtp_attfilebase");
        MetadataServiceHelper.getDataEntityType("wtabm_vaapply").setRefEntity("employee", "hrpi_employee");
        DynamicObject tag = AttFiles.tag("1");
        AttFiles.file(1000L, AttFiles.employee(11L, "E1", ""), 100L, tag, "2024-01-01");
        List<DynamicObject> discarded = AttFiles.file(2000L, AttFiles.employee(12L, "E2", ""), 100L, tag, "2024-01-01");
        // Setting usablestatus "-1" on every version of file 2000, then saving, makes that whole
        // file count as discarded.
        discarded.forEach(version -> version.set("usablestatus", "-1"));
        SaveServiceHelper.save(discarded.toArray(new DynamicObject[0]));
        DynamicObject kept = save("wtabm_vaapply", "employee", 11L, "attfile", 1000L);
        DynamicObject failed1 = save("wtabm_vaapply", "employee", 12L, "attfile", 2000L);
        DynamicObject failed2 = save("wtabm_vaapply", "employee", 12L, "attfile", 2000L);
        BatchLeaveCheck check = new BatchLeaveCheck(Arrays.asList(kept, failed1, failed2));
        check.setInvokeAppId("wtabm");

        // The service interface and method are given by name and invoked in the app set by
        // setInvokeAppId.
        BatchBillCheckResult result = check.invokeCheckService("IBatchVaBillCheckService", "checkAttFileDiscard");

        assertFalse(result.isAllSuccess());
        assertEquals(new HashSet<>(Arrays.asList(id(failed1), id(failed2))), new HashSet<>(result.getFailDataIds()));
        // Two bills of the same person yield one message, not one per bill.
        assertEquals(Collections.singletonList("empE2（F2000）的考勤档案已废弃。"), result.getFailMessages());
        // The list of data holds every bill checked, including the one that passed.
        assertEquals(3, result.getListOfData().size());
    }

    /** The leave app's batch check: one person per chunk. */
    private static final class BatchLeaveCheck extends BatchBillCheckDispatchService {

        BatchLeaveCheck(List<DynamicObject> bills) {
            // Passes the app id, the bill entity and org 100 to the dispatcher. The bills are then
            // added to the inherited oriBillDys list, which the dispatcher splits into chunks.
            super("wtabm", "wtabm_vaapply", 100L);
            oriBillDys.addAll(bills);
        }

        @Override
        protected BatchBillCheckVo assembleBatchBillCheckVo(List<DynamicObject> checkChunkDys) {
            BatchBillCheckVo checkVo = new BatchBillCheckVo();
            checkVo.setBillDys(checkChunkDys);
            return checkVo;
        }

        @Override
        protected int getThresholdChunk() {
            return 1;
        }

        @Override
        protected int getChunkSize() {
            return 1;
        }
    }
}
