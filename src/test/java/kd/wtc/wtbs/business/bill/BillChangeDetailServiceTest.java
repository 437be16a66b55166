/*
 * Sets up a saved leave change bill with one entry and an unsaved change whose entry points back
 * to it, opens the change detail page from the change's bill view, and checks that the detail
 * service reports exactly the differing fields it should. The entry type's properties are declared
 * before any row is built. The saved bill is stored before the change refers to its entry id. The
 * page is shown before the service looks it up by its page id.
 */
package kd.wtc.wtbs.business.bill;

import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.time;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;
import stubs.platform.DataStore;
import stubs.platform.RecordingFormView;

/** The change detail of a leave change bill's entry against the saved bill. */
class BillChangeDetailServiceTest extends HostTest {

    private static final String FORM = "wtabm_vaupdate";

    @Test
    void changeDetailShowsTheTwoChangedFieldsAndNothingElse() {
        // Declares the entry fields the comparison reads, each with its kind: text, decimal, and a
        // combo whose item "A" is shown as "day".
        DynamicObjectType entry = DataStore.type(FORM).entryType("entryentity");
        entry.setRefEntity("entryvacationtype", "wtbd_vacationtype");
        entry.declare("entrystarttimetext", TextProp::new);
        entry.declare("entryendtimetext", TextProp::new);
        entry.declare("entryreason", TextProp::new);
        entry.declare("entryapplytime", DecimalProp::new);
        entry.declare("entryunit", ComboProp::new).addItem("A", "day");
        // Both entries point at this one vacation type row, so the type is equal on both sides.
        DynamicObject annual = save("wtbd_vacationtype", "name", "annual");
        // saved: annual leave of 2024-03-04 for one day; the change ends a day later, so it lasts two (six decimals: no
        // precision is set)
        DynamicObject saved = BusinessDataServiceHelper.newDynamicObject(FORM);
        DynamicObject savedEntry = fill(saved.getDynamicObjectCollection("entryentity").addNew(), annual, "2024-03-04", "1");
        // Saving gives the bill and its entry the ids that id(...) reads below.
        new HRBaseServiceHelper(FORM).saveOne(saved);
        DynamicObject change = BusinessDataServiceHelper.newDynamicObject(FORM);
        // The change also differs in entryenddate and entryvatimeday, yet the expected result
        // names only the end time text and the apply time.
        DynamicObject changed = fill(change.getDynamicObjectCollection("entryentity").addNew(), annual, "2024-03-05", "2");
        // The id 77 must match the "entryid" parameter, set below as the string "77";
        // entryparentid ties this entry to the saved one it is compared with.
        changed.set("id", 77L);
        changed.set("entryparentid", id(savedEntry));

        BillView changeForm = new BillView(new BillShowParameter(), change);
        FormShowParameter detail = new FormShowParameter();
        detail.setCustomParam("entryid", "77");
        detail.setCustomParam("parentid", String.valueOf(id(saved)));
        detail.setCustomParam("entityName", FORM);
        changeForm.showForm(detail);
        // The service is handed the recorded view found by the page id that the detail parameter
        // carries once shown.
        List<BillEntryChgDetailVo> details = BillChangeDetailService.getBillEntryChgDetailVos(RecordingFormView.ofPage(detail.getPageId()));

        // Each change prints as field: old -> new, with the apply time in six decimals plus the
        // unit's item text, so 1 becomes "1.000000 day".
        assertEquals("entryendtimetext: 2024-03-04 -> 2024-03-05, entryapplytime: 1.000000 day -> 2.000000 day", details.stream()
                .map(vo -> vo.getFieldName() + ": " + vo.getPreValue() + " -> " + vo.getCurValue())
                .collect(Collectors.joining(", ")));
    }

    /** A whole-day leave entry from 2024-03-04 to the end day, of days. */
    private static DynamicObject fill(DynamicObject entry, DynamicObject type, String endDay, String days) {
        entry.set("entryvacationtype", type);
        entry.set("entrystartmethod", "2");
        entry.set("entryendmethod", "2");
        entry.set("entrystartdate", time("2024-03-04T00:00:00"));
        entry.set("entryenddate", time(endDay + "T00:00:00"));
        entry.set("entrystarttimetext", "2024-03-04");
        entry.set("entryendtimetext", endDay);
        entry.set("entryreason", "family");
        entry.set("entryunit", "A");
        // Both day counts come from the same string: 1 on the saved bill, 2 on the change.
        entry.set("entryvatimeday", new BigDecimal(days));
        entry.set("entryapplytime", new BigDecimal(days));
        return entry;
    }
}
