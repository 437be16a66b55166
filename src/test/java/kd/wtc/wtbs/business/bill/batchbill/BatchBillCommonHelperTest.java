/*
 * Tests two helpers of batch bill forms. One opens the edit form of a single entry row filled from
 * a serialized batch bill. The other limits the attendance-file lookup on a batch bill to the
 * admin orgs a supplied function allows. The first passes the row index and the base64 bill to the
 * edit form as custom params. It then checks which values come from the row, which from the bill,
 * and which through a field mapping. The second applies the filters the helper adds to the lookup
 * to a query over the file rows.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.StoreRows;
import stubs.platform.RecordingFormView;

/** The edit form of a batch bill's entry row opens with that row's values. */
class BatchBillCommonHelperTest extends HostTest {

    @Test
    void theEntryEditFormTakesTheRowsValuesTheBillsWhereTheRowHasNoneAndMappedFields() {
        MetadataServiceHelper.getDataEntityType("wtabm_batchvaapply").setRefEntity("org", "bos_org");
        DynamicObject org = save("bos_org", "id", 100L, "number", "root");
        // StoreRows.row builds the bill without saving it. Both entry rows are added before
        // saveOne, so they are stored with it.
        DynamicObject batch = StoreRows.row("wtabm_batchvaapply", "org", org, "billno", "BV1");
        batch.getDynamicObjectCollection("entryentity").addNew().set("entryreason", "first");
        DynamicObject second = batch.getDynamicObjectCollection("entryentity").addNew();
        second.set("entryreason", "second");
        // Only the second row has a file, so the mapped field can only be filled from row 1.
        second.set("attfile", 2000L);
        new HRBaseServiceHelper("wtabm_batchvaapply").saveOne(batch);
        FormShowParameter edit = BatchBillCommonHelper.getBatchBillInfoForm("wtabm_batchvaentry", true);
        edit.setCustomParam("entryindex", "1");
        // The helper gets the whole bill as a base64 string through the form's custom params, not
        // from the store.
        edit.setCustomParam("sourcebill", SerializationUtils.serializeToBase64(batch));
        // The edit form's model starts with org, reason and file all null, so every value asserted
        // below must come from the helper.
        RecordingFormView editView = new RecordingFormView(edit, StoreRows.row("wtabm_batchvaentry", "org", null,
                "entryreason", null, "attfilebasef7", null));

        // The last argument maps the edit form's attfilebasef7 field to the row's attfile field.
        int row = BatchBillCommonHelper.initEditInfoFormBase(editView, "entryindex", "sourcebill",
                Collections.singletonMap("attfilebasef7", "attfile"));

        // The returned row is the index parsed from the "entryindex" param.
        assertEquals(1, row);
        assertEquals(OperationStatus.EDIT, edit.getStatus());
        assertEquals("second", editView.getModel().getValue("entryreason"));
        assertEquals(2000L, editView.getModel().getValue("attfilebasef7"));
        // The row has no org, so org is taken from the batch bill's header.
        assertEquals("root", ((DynamicObject) editView.getModel().getValue("org")).getString("number"));
    }

    @Test
    void theFileLookupOffersOnlyFilesOfTheAdminOrgsTheLimitAllows() {
        save("bos_devportal_bizapp", "id", "1WTAM", "number", "wtam");
        // Linking affiliateadminorg and org to bos_org lets the helper's filters compare the
        // files' admin orgs.
        MetadataServiceHelper.getDataEntityType("wtp_attfilebase").setRefEntity("affiliateadminorg", "bos_org");
        MetadataServiceHelper.getDataEntityType("wtp_attfilebase").setRefEntity("org", "bos_org");
        DynamicObject org = save("bos_org", "id", 100L, "number", "root");
        DynamicObject adminOrg = save("bos_org", "id", 10L, "number", "dept");
        DynamicObject allowed = save("wtp_attfilebase", "org", 100L, "affiliateadminorg", 10L);
        // This second file is in the same org but under admin org 20, which the batch bill does
        // not name, so it must not be offered.
        save("wtp_attfilebase", "org", 100L, "affiliateadminorg", 20L);
        RecordingFormView batchView = new RecordingFormView(new FormShowParameter(),
                StoreRows.row("wtabm_batchvaapply", "org", org, "adminorg", adminOrg));
        ListShowParameter lookup = new ListShowParameter();

        // Collections::singleton is passed as the limit function, so it returns a one-element set
        // of whatever value it is given. The entry pairs the batch entity's name with its view,
        // which holds admin org 10.
        BatchBillCommonHelper.attFileBeforeF7Select(new BeforeF7SelectEvent(batchView, lookup), null,
                Collections::singleton, new AbstractMap.SimpleEntry<>("wtabm_batchvaapply", batchView));

        // The lookup's own filters are run as a query, so the test checks their effect and not
        // their form.
        DynamicObjectCollection offered = QueryServiceHelper.query("wtp_attfilebase", "id",
                lookup.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
        assertEquals(Collections.singletonList(allowed.getPkValue()),
                offered.stream().map(row -> row.get("id")).collect(Collectors.toList()));
    }
}
