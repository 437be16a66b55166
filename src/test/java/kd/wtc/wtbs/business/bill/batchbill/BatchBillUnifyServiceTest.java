/*
 * Walks a batch leave bill of two people through its form service. For a new bill it checks the
 * toolbar and the rows built from picked files. For an audited bill it checks the toolbar and
 * opening a change bill. For a change bill it checks the row operation links, and for a failed
 * check it checks the result form. Every step goes through the same BatchBillUnifyService
 * instance. The forms are BillViews built by the view helper, and the entry rows are built by the
 * row helper. The entry fields are declared on both entities first, so rows of the apply and the
 * change bill can hold them.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.web.file.AttFiles;
import stubs.platform.DataStore;

/** A batch leave bill of two people, its change and its check result. */
class BatchBillUnifyServiceTest extends HostTest {

    private static final String APPLY = "wtabm_batchvaapply";
    private static final String UPDATE = "wtabm_batchvaupdate";
    /**
     * The entry grid's operation column, whose items are hidden or shown per row.
     */
    private static final String OP = "operationcolumnap";

    @Test
    void batchBillOfTwoPeopleGetsItsRowsButtonsChangeRowItemsAndCheckResult() {
        DynamicObject tag = AttFiles.tag("1");
        AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, tag, "2024-01-01");
        AttFiles.file(2000L, AttFiles.employee(12L, "E12", ""), 100L, tag, "2024-01-01");
        for (String entity : Arrays.asList(APPLY, UPDATE)) {
            // Both entities need the same entry fields: a file reference, plain fields, a decimal
            // duration and a unit combo whose only item is "A".
            DynamicObjectType entry = DataStore.type(entity).entryType("entryentity");
            entry.setRefEntity("attfilebasef7", "wtp_attfilebase");
            Arrays.asList("employee", "attfile", "attfilename", "isnotleave").forEach(entry::registerProperty);
            entry.declare("applytime", DecimalProp::new);
            entry.declare("unit", ComboProp::new).addItem("A", "day");
        }
        BatchBillUnifyService service = BatchBillUnifyService.getInstance();

        // a new batch bill: the buttons of a new bill; the files picked (one twice) give a row per person
        BillView newBill = view(APPLY, null, BillOperationStatus.ADDNEW);
        service.customBatchBillButton(newBill);
        assertTrue(newBill.getVisible("bar_submit"));
        assertFalse(newBill.getVisible("bar_change"));
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        // Three picks of two file versions: 1001 appears twice but gives a single row.
        Arrays.asList(1001L, 2001L, 1001L).forEach(pk -> picked.add(new ListSelectedRow(pk)));
        BatchBillUnifyService.batchBillAttFileF7CloseCallback(new ClosedCallBackEvent(newBill, picked), newBill);
        DynamicObjectCollection rows = newBill.getModel().getEntryEntity("entryentity");
        // The picked version ids 1001 and 2001 resolve to files 1000 and 2000, one row each in
        // pick order.
        assertEquals(Arrays.asList("1000", "2000"), rows.stream().map(row -> row.getString("attfile")).collect(Collectors.toList()));
        assertEquals("empE11", rows.get(0).getString("attfilename"));

        // the audited bill of the two (one day each) opens a change bill of it
        DynamicObject audited = BusinessDataServiceHelper.newDynamicObject(UPDATE);
        // Status "C" is what makes the bill's form show the change button and hide submit below.
        audited.set("billstatus", "C");
        audited.set("creator", 1L);
        Arrays.asList(1001L, 2001L).forEach(file -> row(audited, file, "1"));
        new HRBaseServiceHelper(UPDATE).saveOne(audited);
        BillView auditedForm = view(UPDATE, audited, BillOperationStatus.VIEW);
        service.customBatchBillButton(auditedForm);
        assertTrue(auditedForm.getVisible("bar_change"));
        assertFalse(auditedForm.getVisible("bar_submit"));
        // Opening a change bill shows the change entity's form, with the audited bill's id passed
        // as the "parent" param.
        service.openAddChangeBill(auditedForm, audited, UPDATE);
        FormShowParameter changeParameter = auditedForm.getShownForms().get(0);
        assertEquals(UPDATE, changeParameter.getFormId());
        assertEquals(String.valueOf(id(audited)), changeParameter.getCustomParam("parent"));

        // the change: the first person takes two days, the second's leave is cancelled
        DynamicObject change = BusinessDataServiceHelper.newDynamicObject(UPDATE);
        change.set("parent", id(audited));
        row(change, 1001L, "2");
        // Setting isnotleave on the second row marks that person's leave as cancelled in the
        // change.
        row(change, 2001L, "1").set("isnotleave", Boolean.TRUE);
        BillView changeForm = view(UPDATE, change, BillOperationStatus.ADDNEW);
        EntryGrid grid = changeForm.getControl("entryentity");
        service.setOpLineVisible(changeForm, changeForm.getModel());
        // A live row shows modify, cancel and change detail and hides uncancel. The cancelled row
        // below is the exact opposite.
        assertEquals(Arrays.asList(false, false, false, true), hidden(grid, 0));
        assertEquals(Arrays.asList(true, true, true, false), hidden(grid, 1));

        // its check: the second person fails, so the result is not shown as an all-fail
        List<DynamicObject> changeRows = change.getDynamicObjectCollection("entryentity");
        ValidateResult check = new ValidateResult();
        // The error is keyed by the second change row's id, so only that row fails.
        check.addErrorInfo(new OperateErrorInfo(id(changeRows.get(1)), "no leave left", ErrorLevel.Error));
        service.addFeedbackCusOpData(check, Collections.singleton(id(changeRows.get(1))));
        OperationResult result = new OperationResult();
        result.getValidateResult().addValidateError("", check);
        // With 2 rows and 1 failure the result is not an all-fail, so the method returns false.
        assertFalse(service.showCheckResultIfAllFail(result, changeForm, 2));
        FormShowParameter resultForm = service.getBatchBillCheckResultForm(null, result, changeForm.getPageCache(), 2);
        // The title counts 1 success and 1 failure: 2 rows minus the 1 failing id.
        assertEquals("校验完成：成功1条，失败1条。", resultForm.getCustomParam("title"));
        assertEquals(Collections.singletonList("no leave left"), resultForm.getCustomParam("errorMsg"));
    }

    /** Whether modify, cancel, change detail and uncancel are hidden on the row. */
    private static List<Boolean> hidden(EntryGrid grid, int row) {
        // The four items are checked in a fixed order, so each assertion above lists a row's flags
        // in that order.
        return Arrays.asList("modifyentrychange", "cancelentry", "changedetail", "uncancelentry").stream()
                .map(item -> grid.isOperateItemHidden(OP, row, item)).collect(Collectors.toList());
    }

    private static DynamicObject row(DynamicObject bill, long file, String days) {
        // Every row starts as a not-cancelled leave in unit "A" for the given number of days. The
        // row is returned so a caller can override a field.
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("attfilebasef7", file);
        row.set("unit", "A");
        row.set("applytime", new BigDecimal(days));
        row.set("isnotleave", Boolean.FALSE);
        return row;
    }

    private static BillView view(String form, DynamicObject bill, BillOperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(form);
        parameter.setBillStatus(status);
        // The bill status is converted to an OperationStatus by constant name. This only works
        // because ADDNEW and VIEW exist in both enums; valueOf throws for a name missing from
        // OperationStatus.
        parameter.setStatus(OperationStatus.valueOf(status.name()));
        BillView view = new BillView(parameter, bill);
        // The entry grid is added so that getControl and setOpLineVisible find a grid to read and
        // change.
        view.addControl(new EntryGrid("entryentity"));
        return view;
    }
}
