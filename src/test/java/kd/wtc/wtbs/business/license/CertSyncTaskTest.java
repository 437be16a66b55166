package kd.wtc.wtbs.business.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.HostTest;

class CertSyncTaskTest extends HostTest {

    @Test
    void releasesEndedAndOrphanLicencesAndAllocatesNothingWithoutFreeCount() {
        LicenceTestRows.app();
        DynamicObject running = LicenceTestRows.employee(1L, 91L);
        DynamicObject ended = LicenceTestRows.employee(2L, 92L);
        DynamicObject endedSamePerson = LicenceTestRows.employee(4L, 91L);
        DynamicObject newcomer = LicenceTestRows.employee(3L, 93L);
        LicenceTestRows.attFile(running, LocalDate.of(2999, 12, 31));
        LicenceTestRows.attFile(ended, LocalDate.now().minusDays(1));
        LicenceTestRows.attFile(endedSamePerson, LocalDate.now().minusDays(1));
        LicenceTestRows.attFile(newcomer, LocalDate.of(2999, 12, 31));
        // 99 has no attendance file any more
        LicenceTestRows.save(WTCCertCommonHelper.WORKHOUR_CERTENTITY, "pid", 99L, "groupid", LicenceTestRows.GROUP,
                "shastr", "old");

        new CertSyncTask().execute(RequestContext.get(), new HashMap<>());

        // the orphan row is gone; 92 ended without a licence to release; 93 gets none, as no count is free
        assertEquals(Collections.emptySet(), LicenceTestRows.licensedPids());

        // a licence held by an ended person must be released, but its row never verifies: the task stops
        WTCCertCommonHelper.generateCertDetail(LicenceTestRows.GROUP, Collections.singletonList(92L), true);
        assertThrows(KDBizException.class, () -> new CertSyncTask().execute(RequestContext.get(), new HashMap<>()));
        assertEquals(Collections.singleton(92L), LicenceTestRows.licensedPids());
    }
}
