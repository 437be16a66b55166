package kd.wtc.wtbs.business.license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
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
        WTCCertCommonHelper.generateCertDetail(LicenceTestRows.GROUP, Arrays.asList(91L, 92L, 99L), true);

        new CertSyncTask().execute(RequestContext.get(), new HashMap<>());

        // 92 ended and no one else holds it; 91 still runs through employee 1; 93 gets no licence
        assertEquals(new HashSet<>(Collections.singletonList(91L)), LicenceTestRows.licensedPids());
    }
}
