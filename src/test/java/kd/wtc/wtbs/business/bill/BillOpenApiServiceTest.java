/*
 * Covers three uses of the open API bill service on leave bills. A bill handed over with a file
 * version picked gets its file and employee filled in, unless that file is marked unusable. Change
 * bills are then checked against stored bills found by number: a change may not add entries, and a
 * bill may not reuse a number held by another file. An AI-submitted leave form gets one entry
 * built from its show parameter's custom parameters, while a finished AI submission opens
 * read-only with no entry.
 */
package kd.wtc.wtbs.business.bill;

import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.StoreRows;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import stubs.platform.Permissions;
import stubs.platform.RecordingFormView;

/** Bills from outside get their files, are checked against stored ones, and fill a form. */
class BillOpenApiServiceTest extends HostTest {

    private final BillOpenApiService service = BillOpenApiService.getInstance();

    @Test
    void openApiBillsGetTheCurrentFileAndAChangeMayNeitherTakeAnotherFilesNumberNorAddEntries() {
        // Lets the bill's attfile reference resolve to attendance file rows, which supply the
        // number and name read below.
        MetadataServiceHelper.getDataEntityType("wtabm_vaapply").setRefEntity("attfile", "wtp_attfilebase");
        DynamicObject tag = AttFiles.tag("1");
        DynamicObject e1 = AttFiles.employee(11L, "E1", "");
        List<DynamicObject> file = AttFiles.file(1000L, e1, 100L, tag, "2024-01-01", "2024-07-01");
        AttFiles.file(2000L, AttFiles.employee(12L, "E2", ""), 100L, tag, "2024-01-01");
        // Stored change bills: B1 of file 1000 with entries 501 and 502, and B2 of file 2000 with
        // entry 601.
        storedBill("B1", 1000L, 501L, 502L);
        storedBill("B2", 2000L, 601L);
        // The change keeps entry 501 but brings 503, which B1 lacks, so it adds an entry.
        DynamicObject change = bill("B1", file.get(1), 501L, 503L);
        // Same number as the stored B2, but picked on a version of file 1000, so the number
        // belongs to another file.
        DynamicObject takenNumber = bill("B2", file.get(2), 0L);
        // An unused number with a new entry (id 0), which passes.
        DynamicObject fresh = bill("B3", file.get(2), 0L);

        // Fills attfile and employee from each bill's attfilebasef7 version before the stored
        // bills are looked up.
        service.setBillAttFileInfo(Arrays.asList(change, takenNumber, fresh));
        ExtendedDataEntity[] entities = {new ExtendedDataEntity(change), new ExtendedDataEntity(takenNumber),
                new ExtendedDataEntity(fresh)};
        // Stored bills matched to the incoming ones, handed to every changeBillCheck call below.
        Map<String, DynamicObject> existing = service.getExistBillInfo(entities, "entryentity", "iscancel");

        DynamicObject attFile = change.getDynamicObject("attfile");
        assertEquals(1000L, attFile.getLong("id"));
        assertEquals("F1000", attFile.getString("number"));
        assertEquals("empE1", attFile.getString("textname"));
        // The employee comes from the file: employee 11 owns file 1000.
        assertEquals(11L, id(change.getDynamicObject("employee")));
        assertEquals(Collections.singletonList("变更单不允许新增分录。"),
                service.changeBillCheck(entities[0], "entryentity", "iscancel", existing));
        assertEquals(Collections.singletonList("单据编码已存在，请调整。"),
                service.changeBillCheck(entities[1], "entryentity", "iscancel", existing));
        // null rather than an empty list means the bill passes.
        assertNull(service.changeBillCheck(entities[2], "entryentity", "iscancel", existing));
    }

    @Test
    void aBillWhoseFileIsUnusableGetsNoneAndTheOthersStillGetTheirs() {
        MetadataServiceHelper.getDataEntityType("wtabm_vaapply").setRefEntity("attfile", "wtp_attfilebase");
        DynamicObject tag = AttFiles.tag("1");
        List<DynamicObject> unusable = AttFiles.file(1000L, AttFiles.employee(11L, "E1", ""), 100L, tag, "2024-01-01");
        // usablestatus "1" makes file 1000 unusable, and saving stores the change before the bills
        // are filled.
        unusable.get(0).set("usablestatus", "1");
        new HRBaseServiceHelper("wtp_attfilebase").saveOne(unusable.get(0));
        List<DynamicObject> usable = AttFiles.file(2000L, AttFiles.employee(12L, "E2", ""), 100L, tag, "2024-01-01");
        DynamicObject first = bill("B1", unusable.get(1));
        DynamicObject second = bill("B2", usable.get(1));

        // The first bill getting no file does not stop the second from getting file 2000.
        service.setBillAttFileInfo(Arrays.asList(first, second));

        assertNull(first.getDynamicObject("attfile"));
        assertEquals(2000L, id(second.getDynamicObject("attfile")));
    }

    @Test
    void aFormOpenedFromAnAiSubmissionGetsOneEntryFromItsParametersAndAFinishedOneOpensReadOnly() {
        // The wtabm app record, the binding of user 1 to employee 11 and the rights below prepare
        // the AI form; E1 is given two files that start on the same day.
        save("bos_devportal_bizapp", "id", "1WTABM", "number", "wtabm");
        save("hrpi_personuserrel", "employee", 11L, "user", 1L, "enable", "1");
        DynamicObject tag = AttFiles.tag("1");
        DynamicObject e1 = AttFiles.employee(11L, "E1", "");
        AttFiles.file(1000L, e1, 100L, tag, "2024-01-01");
        AttFiles.file(2000L, e1, 100L, tag, "2024-01-01");
        Permissions.grantOrgs(1L, "wtabm", "wtabm_vaapply", "47150e89000000ac", Collections.singleton(100L),
                Collections.emptySet());
        DynamicObject annualLeave = save("wtbd_vacationtype", "number", "annual");
        // AIBillStatus false marks a submission not yet finished; true marks a finished one.
        RecordingFormView submitted = aiForm(Boolean.FALSE);
        BillShowParameter submittedParameter = (BillShowParameter) submitted.getFormShowParameter();
        // Start method "3" with full date-times: the start is parsed into entrystartdate while the
        // end stays as text in entryendtimetext.
        submittedParameter.setCustomParam("entrystartmethod", "3");
        submittedParameter.setCustomParam("entrystartdate", "2024-03-04 09:00:00");
        submittedParameter.setCustomParam("entryenddate", "2024-03-05 18:00:00");
        submittedParameter.setCustomParam("entryreason", "ill");
        // The vacation type is passed as its id in string form.
        submittedParameter.setCustomParam("entryvacationtype", String.valueOf(id(annualLeave)));
        // An entry already on the form; the fill replaces it, so only one entry remains.
        submitted.getModel().getDataEntity().getDynamicObjectCollection("entryentity").addNew().set("entryreason", "old");
        RecordingFormView finished = aiForm(Boolean.TRUE);

        service.fillBillEntryFromCustomParams(submitted, BillTypeEnum.VACATIONBILL);
        service.fillBillEntryFromCustomParams(finished, BillTypeEnum.VACATIONBILL);

        List<DynamicObject> entries = submitted.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        assertEquals(1, entries.size());
        assertEquals(StoreRows.time("2024-03-04T09:00:00"), entries.get(0).getDate("entrystartdate"));
        assertEquals("2024-03-05 18:00:00", entries.get(0).getString("entryendtimetext"));
        assertEquals("ill", entries.get(0).getString("entryreason"));
        assertEquals(id(annualLeave), id(entries.get(0).getDynamicObject("entryvacationtype")));
        // The change-person label is shown on the submitted form.
        assertEquals(Boolean.TRUE, submitted.getVisible("lab_changeperson"));
        assertEquals(OperationStatus.VIEW, finished.getFormShowParameter().getStatus());
        assertTrue(finished.getModel().getDataEntity().getDynamicObjectCollection("entryentity").isEmpty());
        // A form without the AIBillStatus parameter does not count as opened from an AI
        // submission.
        assertFalse(service.isOpenFromAISubmit(new RecordingFormView(new BillShowParameter(), null)));
    }

    private static void storedBill(String billNo, long attFile, long... entryIds) {
        // Stored with ischange true and iscancel false; entries keep the given ids so that a
        // change can be matched entry by entry.
        DynamicObject bill = StoreRows.row("wtabm_vaapply", "billno", billNo, "attfile", attFile, "ischange",
                Boolean.TRUE, "iscancel", Boolean.FALSE);
        for (long entryId : entryIds) {
            bill.getDynamicObjectCollection("entryentity").addNew().set("id", entryId);
        }
        new HRBaseServiceHelper("wtabm_vaapply").saveOne(bill);
    }

    /** A bill as an open API hands it over: a file version picked, entries by id (0 for a new one). */
    private static DynamicObject bill(String billNo, DynamicObject fileVersion, long... entryIds) {
        // Not saved: only the number, the picked version and the entries are set, as an open API
        // hands them over.
        DynamicObject bill = StoreRows.row("wtabm_vaapply", "billno", billNo, "attfilebasef7", fileVersion);
        for (long entryId : entryIds) {
            bill.getDynamicObjectCollection("entryentity").addNew().set("id", entryId);
        }
        return bill;
    }

    private static RecordingFormView aiForm(Boolean finished) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtabm_vaapply");
        parameter.setAppId("wtabm");
        // The flag travels as a custom parameter on the show parameter; the view is built without
        // data.
        parameter.setCustomParam("AIBillStatus", finished);
        return new RecordingFormView(parameter, null);
    }
}
