/*
 * Checks trip-bill attachments against the wtp limits: the formats pdf and jpg, capacity 2, and at
 * most one file. Saved attachments are loaded per bill with getAllAttachment, and files not yet
 * saved are added from the operate option. checkBillAttachment returns one message per broken
 * rule, in the order count, type and size.
 */
package kd.wtc.wtbs.business.bill;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

/** The attachments of a trip bill whose type requires one, against the wtp attachment parameters. */
class BillAttachmentCheckServiceTest extends HostTest {

    private static final String BILL = "wtam_busitripbill";

    @Test
    void aBillWithoutAttachmentIsRefusedAndOneWithAnUnsavedExtraFileBreaksCountTypeAndSize() {
        save("bos_org", "id", 100L, "number", "root");
        save("bos_devportal_bizapp", "id", "1WTP", "number", "wtp");
        AppParam wtp = new AppParam("1WTP", 100L);
        SystemParamServiceHelper.setAppParameter(wtp, "attachmentformat", "pdf,jpg");
        SystemParamServiceHelper.setAppParameter(wtp, "maxcapacity", 2);
        SystemParamServiceHelper.setAppParameter(wtp, "maxuploadnums", 1);
        // Bill 1 has one saved attachment with a capitalised ".PDF" extension and a size of
        // 1048576.
        save("bd_attachment", "billtype", BILL, "interid", "1", "attachmentpanel", "attachmentpanel",
                "name", "ticket.PDF", "size", "1048576");
        // a file uploaded but not saved with the bill is not counted as the bill's
        save("bd_attachment", "billtype", BILL, "interid", "2", "attachmentpanel", "attachmentpanel",
                "name", "draft.pdf", "size", "10", "temporary", Boolean.TRUE);
        BillAttachmentCheckService service = new BillAttachmentCheckService();
        BillSystemParam param = SystemParamQueryUtil.getBillSystemParam();

        // The result is keyed by bill id as text, so bill 1 is read with "1".
        Map<String, List<Map<String, Object>>> saved = service.getAllAttachment(BILL,
                new HashSet<>(Arrays.asList(1L, 2L)), "attachmentpanel", null);
        OperateOption option = OperateOption.create();
        // The option adds scan.exe, of size 3,000,000, to bill 1 as if it had been uploaded in the
        // form.
        option.setVariableValue("attachmentpanel",
                "{\"AttachmentInfo\":{\"attachmentpanel\":[{\"name\":\"scan.exe\",\"size\":\"3000000\"}]}}");
        List<Map<String, Object>> withUnsaved = service.getAllAttachment(BILL, Collections.singleton(1L),
                "attachmentpanel", option).get("1");

        // Bill 1 passes: one file, within the size limit, and its ".PDF" matches "pdf" regardless
        // of case.
        assertTrue(service.checkBillAttachment(saved.get("1"), true, param).isEmpty());
        // Bill 2's only file is temporary, so it has no attachment. That gives one message when
        // one is required and none when it is not.
        assertEquals(1, service.checkBillAttachment(saved.get("2"), true, param).size());
        assertTrue(service.checkBillAttachment(saved.get("2"), false, param).isEmpty());
        List<String> errors = service.checkBillAttachment(withUnsaved, true, param);
        // Bill 1 plus the unsaved file makes two files against a limit of one, includes an exe
        // that is not an allowed format, and exceeds the capacity. That gives three messages:
        // count, type, size.
        assertEquals(3, errors.size());
        assertEquals(ApplyBillCheckMsgEnum.OVERFILENUM.getMsg(), errors.get(0));
        assertTrue(errors.get(1).contains("exe"));
        assertEquals(ApplyBillCheckMsgEnum.OVERFILESIZE.getMsg(), errors.get(2));
        // the formats may be written in capitals and with spaces
        SystemParamServiceHelper.setAppParameter(wtp, "attachmentformat", "PDF, JPG");
        // The parameter is read again after the change, so the test sees the new format text.
        assertTrue(service.checkBillAttachment(saved.get("1"), true, SystemParamQueryUtil.getBillSystemParam()).isEmpty());
    }
}
