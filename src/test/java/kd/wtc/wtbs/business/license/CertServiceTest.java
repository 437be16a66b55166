/*
 * Tests licence control for attendance persons with no licence server, using rows from
 * LicenceTestRows. Applying a licence is refused for every person, releasing an unlicensed person
 * returns an empty result, and a licence row stored directly still fails every control type. On a
 * form, choosing an employee shows the refusal and clears the field. A separate test sorts
 * employees into effective and disabled by whether one of their attendance files runs today.
 */
package kd.wtc.wtbs.business.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.wtc.wtbs.business.HostTest;
import stubs.platform.RecordingFormView;

class CertServiceTest extends HostTest {

    @Test
    void theLicenceServerRefusesEveryPersonAndEveryStoredRow() {
        // Stores the app row the licence checks resolve the app from.
        LicenceTestRows.app();
        // Employee 1 is given id 91 and employee 2 id 92; the refusal lists these second ids.
        DynamicObject e1 = LicenceTestRows.employee(1L, 91L);
        LicenceTestRows.employee(2L, 92L);
        LicenceTestRows.attFile(e1, LocalDate.of(2999, 12, 31));

        Map<String, Object> applied = CertService.certControlOfAttPerson("wtp", "wtp_attfilebase",
                new HashSet<>(Arrays.asList(1L, 2L)), CertControlType.VALIDATORANDAPPLIED);
        assertEquals(Boolean.FALSE, applied.get("result"));
        assertEquals(Boolean.TRUE, applied.get(CertService.FORBIDDEN));
        // The refused data are 91 and 92, not the employee ids 1 and 2 that were passed in.
        assertEquals(new HashSet<>(Arrays.asList(91L, 92L)), new HashSet<>((List<?>) applied.get("datas")));
        Map<?, ?> msg = (Map<?, ?>) applied.get("msg");
        assertEquals("forbidden", msg.get("infoType"));
        assertEquals("1", msg.get(CertService.SHOW_MESSAGE_TYPE));
        assertEquals("No valid licence (app APPWTP, form wtp_attfilebase).", msg.get("message"));
        // A refused apply stores no licence rows.
        assertTrue(LicenceTestRows.licensedPids().isEmpty());

        Map<String, Object> checked = CertService.checkCertByPersonIds(Collections.singleton(1L), false, false);
        assertEquals(Boolean.FALSE, checked.get("result"));
        // Person 1 is reported as a failure.
        assertEquals(Collections.singleton(1L), checked.get("failureIds"));
        // release of a person without a licence row needs no count and changes nothing
        assertTrue(CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", Collections.singleton(1L),
                CertControlType.VALIDATORANDRELEASE).isEmpty());

        // a stored licence row never verifies without a licence server: every control is refused
        WTCCertCommonHelper.generateCertDetail(LicenceTestRows.GROUP, Collections.singletonList(91L), true);
        // Every control type, apply and release alike, throws once a licence row for 91 exists.
        for (CertControlType type : CertControlType.values()) {
            assertThrows(KDBizException.class, () -> CertService.certControl("wtp", "wtp_attfilebase",
                    Collections.singletonList(91L), type));
        }
        // The failed controls leave the stored licence row for 91 in place.
        assertEquals(Collections.singleton(91L), LicenceTestRows.licensedPids());
    }

    @Test
    void choosingAnEmployeeOnAFormShowsTheRefusalAndClearsTheField() {
        LicenceTestRows.app();
        DynamicObject employee = LicenceTestRows.employee(1L, 91L);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attfilebase");
        // A view with no data entity; the model is filled only through setValue below.
        RecordingFormView view = new RecordingFormView(parameter, null);
        view.getModel().setValue("employee", employee);

        // The change's new value is the chosen employee, so the check runs, fails, and shows the
        // refusal form.
        assertFalse(CertService.checkEfftive(new ChangeData(0, view.getModel().getDataEntity(), null, employee),
                view, view.getModel()));
        // The refused employee is cleared from the field.
        assertNull(view.getModel().getValue("employee"));
        FormShowParameter prompt = view.getShownForms().get(0);
        assertEquals("forbidden", prompt.getCustomParam("infoType"));
        // an empty choice is not checked
        assertFalse(CertService.checkEfftive(new ChangeData(0, null, employee, null), view, view.getModel()));
        // The empty choice shows no second prompt.
        assertEquals(1, view.getShownForms().size());
    }

    @Test
    void employeesAreEffectiveWhileAFileOfThemRunsToday() {
        DynamicObject running = LicenceTestRows.employee(1L, 91L);
        DynamicObject ended = LicenceTestRows.employee(2L, 92L);
        LicenceTestRows.attFile(running, LocalDate.of(2999, 12, 31));
        // Files ending yesterday and 30 days ago do not run today.
        LicenceTestRows.attFile(ended, LocalDate.now().minusDays(1));
        LicenceTestRows.attFile(ended, LocalDate.now().minusDays(30));

        // Employee 3 has no file; the results list employee 1 as effective and employee 2 as
        // disabled.
        Map<String, List<Long>> ids = CertService.getIdsMapByPersonIds(new HashSet<>(Arrays.asList(1L, 2L, 3L)), false);
        assertEquals(Collections.singletonList(1L), ids.get("effectIds"));
        // the ended employee has no file today and is disabled; employee 3 has no file at all
        assertEquals(Collections.singletonList(2L), ids.get("disabledIds"));
    }
}
