package kd.wtc.wtbs.business.bill.batchbill;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.StoreRows;
import stubs.platform.RecordingFormView;

/** Job 52: the edit form of a batch bill's entry row opens with that row's values. */
class BatchBillCommonHelperTest extends HostTest {

    @Test
    void theEntryEditFormTakesTheRowsValuesTheBillsWhereTheRowHasNoneAndMappedFields() {
        MetadataServiceHelper.getDataEntityType("wtabm_batchvaapply").setRefEntity("org", "bos_org");
        DynamicObject org = save("bos_org", "id", 100L, "number", "root");
        DynamicObject batch = StoreRows.row("wtabm_batchvaapply", "org", org, "billno", "BV1");
        batch.getDynamicObjectCollection("entryentity").addNew().set("entryreason", "first");
        DynamicObject second = batch.getDynamicObjectCollection("entryentity").addNew();
        second.set("entryreason", "second");
        second.set("attfile", 2000L);
        new HRBaseServiceHelper("wtabm_batchvaapply").saveOne(batch);
        FormShowParameter edit = BatchBillCommonHelper.getBatchBillInfoForm("wtabm_batchvaentry", true);
        edit.setCustomParam("entryindex", "1");
        edit.setCustomParam("sourcebill", SerializationUtils.serializeToBase64(batch));
        RecordingFormView editView = new RecordingFormView(edit, StoreRows.row("wtabm_batchvaentry", "org", null,
                "entryreason", null, "attfilebasef7", null));

        int row = BatchBillCommonHelper.initEditInfoFormBase(editView, "entryindex", "sourcebill",
                Collections.singletonMap("attfilebasef7", "attfile"));

        assertEquals(1, row);
        assertEquals(OperationStatus.EDIT, edit.getStatus());
        assertEquals("second", editView.getModel().getValue("entryreason"));
        assertEquals(2000L, editView.getModel().getValue("attfilebasef7"));
        assertEquals("root", ((DynamicObject) editView.getModel().getValue("org")).getString("number"));
    }
}
