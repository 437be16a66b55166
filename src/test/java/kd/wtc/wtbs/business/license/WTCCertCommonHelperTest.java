/*
 * Checks the licence helper against the host. Licence rows can be written, counted and deleted,
 * but every signature check on them fails. People without a licence fail verification only while
 * an attendance file still covers today. Rows come from LicenceTestRows and share the group that
 * class derives.
 */
package kd.wtc.wtbs.business.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.HostTest;

class WTCCertCommonHelperTest extends HostTest {

    private static final String APP = LicenceTestRows.APP_ID;
    private static final String FORM = LicenceTestRows.FORM;

    @Test
    void storesLicenceRowsButNoSignatureEverVerifies() {
        WTCCertCommonHelper.generateCertDetail(LicenceTestRows.GROUP, Arrays.asList(91L, 92L), true);
        // Three persons are asked for, but only 91 and 92 were given rows, so two come back.
        assertEquals(2, WTCCertCommonHelper.queryCertDetail(APP, FORM, Arrays.asList(91L, 92L, 93L)).length);
        KDBizException refused = assertThrows(KDBizException.class,
                () -> WTCCertCommonHelper.checkForged(APP, FORM, Arrays.asList(91L, 93L), LicenceTestRows.GROUP));
        assertEquals("许可加密校验异常，无法计算。请联系系统管理员确认许可信息。", refused.getMessage());
        // people without a row have nothing to check
        assertEquals(Collections.emptySet(),
                WTCCertCommonHelper.checkForged(APP, FORM, Collections.singletonList(94L), LicenceTestRows.GROUP));

        // Saved directly, not through generateCertDetail, so its signature string is an arbitrary
        // value.
        LicenceTestRows.save(WTCCertCommonHelper.WORKHOUR_CERTENTITY, "pid", 93L, "groupid", LicenceTestRows.GROUP,
                "shastr", "copied-from-elsewhere");
        // the licence server refuses to re-sign, so the forged row stays forged
        WTCCertCommonHelper.updateCertInfoShaStr(LicenceTestRows.GROUP);
        assertThrows(KDBizException.class,
                () -> WTCCertCommonHelper.verifyFakeCert(APP, FORM, Collections.singletonList(93L)));

        // Only 92 is left, so the failed checks above removed no rows.
        WTCCertCommonHelper.deleteCertDetail(LicenceTestRows.GROUP, Arrays.asList(91L, 93L));
        assertEquals(Collections.singleton(92L), LicenceTestRows.licensedPids());
    }

    @Test
    void peopleWithoutALicenceFailOnlyWhileTheyAttendToday() {
        LicenceTestRows.attFile(LicenceTestRows.employee(2L, 92L), LocalDate.of(2999, 12, 31));
        // Person 93's file ended yesterday, while 92's runs to 2999, so only 92 still attends
        // today.
        LicenceTestRows.attFile(LicenceTestRows.employee(3L, 93L), LocalDate.now().minusDays(1));

        // The repeated 93 shows that a duplicate id of a non-attending person still passes.
        assertEquals(Boolean.TRUE, WTCCertCommonHelper.verifyCert(APP, FORM, Arrays.asList(93L, 93L)).get("result"));
        Map<String, Object> failed = WTCCertCommonHelper.verifyCert(APP, FORM, Arrays.asList(92L, 93L));
        assertEquals(Boolean.FALSE, failed.get("result"));
        // datas lists the failing global persons, here only 92.
        assertEquals(Collections.singletonList(92L), failed.get("datas"));

        // by employee: the failing global person is reported as its employee
        Map<String, Object> byEmployee = WTCCertCommonHelper.certCheckNoAddByAttPerson(APP, FORM, Arrays.asList(2L, 3L));
        // Asked by employee ids 2 and 3, the result holds employee 2, whose global person is 92,
        // and the message names that employee by its empnumber E2.
        assertEquals(Collections.singletonList(2L), byEmployee.get("datas"));
        assertEquals("员工（E2）无有效许可，无法计算，请联系系统管理员确认许可信息。",
                CertService.getFailureMsg(byEmployee));
    }
}
