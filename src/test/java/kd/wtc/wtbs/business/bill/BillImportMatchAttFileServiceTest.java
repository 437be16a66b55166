/*
 * Sets up an organisation, app records, a permission on attendance files and three employees. One
 * employee has a file that ends and a second file that follows it, one has a single file and one
 * has none. Imported leave bills are built as JSON sheet data. buildBillData must run on the
 * parsed event first. The match service then gives each bill the file of its start dates, splits a
 * bill whose entries fall into two files, and writes row errors to the import log. A second test
 * checks the log for a person number that matches nobody.
 */
package kd.wtc.wtbs.business.bill;

import static kd.wtc.wtbs.business.StoreRows.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.plugin.AfterParseBillDataEventArgs;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.StoreRows;
import kd.wtc.wtbs.business.attfile.AbstractMatchAttFileService;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import stubs.platform.Permissions;

/** Imported leave bills get their people's attendance files by date; a bill across two files is split. */
class BillImportMatchAttFileServiceTest extends HostTest {

    @Test
    void rowsGetTheFileOfTheirDatesAndABillAcrossTwoFilesIsSplitAndLogged() {
        StoreRows.save("bos_org", "id", 100L, "number", "root");
        StoreRows.save("bos_devportal_bizapp", "id", "1WTP", "number", "wtp");
        StoreRows.save("bos_devportal_bizapp", "id", "1WTAM", "number", "wtam");
        // Grants user 1 org 100 on attendance files; the permission item id is passed as it
        // stands.
        Permissions.grantOrgs(1L, "1WTAM", "wtp_attfilebase", "47150e89000000ac", Collections.singleton(100L),
                Collections.emptySet());
        // bills are matched on their start dates
        SystemParamServiceHelper.setAppParameter(new AppParam("1WTP", 100L), "billcheckrule", "0");
        DynamicObject tag = AttFiles.tag("1");
        DynamicObject e1 = AttFiles.employee(11L, "E1", "");
        // E1's first file ends on the last day of January and file 2000 starts the next day, so
        // the two entries of the first bill fall into different files.
        endOn(AttFiles.file(1000L, e1, 100L, tag, "2024-01-01"), "2024-01-31");
        AttFiles.file(2000L, e1, 100L, tag, "2024-02-01");
        AttFiles.file(3000L, AttFiles.employee(12L, "E2", ""), 100L, tag, "2024-01-01");
        // E3 exists but has no file, so its bill gets none.
        AttFiles.employee(13L, "E3", "");
        // Sheet rows 1 and 2, one entry each.
        ImportBillData across = bill("E1", 1, "2024-01-10", "2024-02-10");
        ImportBillData inOneFile = bill("E2", 3, "2024-03-05");
        ImportBillData noFile = bill("E3", 4, "2024-03-05");
        AfterParseBillDataEventArgs parsed = new AfterParseBillDataEventArgs(across);
        ImportLog log = new ImportLog();

        // Prepares the parsed event with the entry, person, file and start date keys; the split
        // parts are read from this event afterwards.
        AbstractMatchAttFileService.buildBillData(parsed, "entryentity", "personnum", "attfile", "entrystartdate");
        new BillImportMatchAttFileService("personnum", "entryentity.entrystartdate", "attfile",
                BillTypeEnum.VACATIONBILL.getBillName()).setSourceDataAttFileNum(Arrays.asList(across, inOneFile, noFile), log);

        // Worked: the January entry stays in a part holding file F1000, and the February entry on
        // sheet row 2 goes to a second part holding F2000.
        List<ImportBillData> split = parsed.getSplitBillData();
        assertEquals(2, split.size());
        assertEquals("F1000", head(split.get(0)).getJSONObject("attfile").getString("number"));
        assertEquals("2024-01-10", head(split.get(0)).getJSONArray("entryentity").getJSONObject(0).getString("entrystartdate"));
        assertEquals(2, split.get(1).getStartIndex());
        assertEquals("F2000", head(split.get(1)).getJSONObject("attfile").getString("number"));
        // The bill as imported carries the file of its first part.
        assertEquals("F1000", head(across).getJSONObject("attfile").getString("number"));
        assertEquals("F3000", head(inOneFile).getJSONObject("attfile").getString("number"));
        assertNull(head(noFile).get("attfile"));
        // Both rows of the split bill are reported as error rows, and row 1 carries a single
        // message.
        assertEquals(new java.util.HashSet<>(Arrays.asList(1, 2)), BillImportExportService.getImportErrorRowNumber(log));
        assertEquals(Collections.singletonList("员工休假开始时间对应考勤档案不属于考勤管理组织root。"),
                log.getRowErrors().get("sheet").get(1).getMessages());
    }

    @Test
    void rowsOfAnImportWhoseNumbersAreAllUnknownAreLogged() {
        ImportBillData unknown = bill("E9", 1, "2024-03-05");
        ImportLog log = new ImportLog();

        new BillImportMatchAttFileService("personnum", "entryentity.entrystartdate", "attfile",
                BillTypeEnum.VACATIONBILL.getBillName()).setSourceDataAttFileNum(Collections.singletonList(unknown), log);

        // The unknown number's message is logged on the bill's first row.
        assertEquals(Collections.singletonList("工号不存在。"), log.getRowErrors().get("sheet").get(1).getMessages());
    }

    private static void endOn(List<DynamicObject> versions, String end) {
        // Sets the end date on every version of the file and saves them together, so the file
        // stops covering later days.
        versions.forEach(version -> version.set("enddate", date(end)));
        SaveServiceHelper.save(versions.toArray(new DynamicObject[0]));
    }

    /** A leave bill of the person from sheet row firstRow on, one entry (and row) per start date. */
    private static ImportBillData bill(String personNum, int firstRow, String... starts) {
        JSONArray entries = new JSONArray();
        for (int i = 0; i < starts.length; i++) {
            JSONObject entry = new JSONObject();
            entry.put("entrystartdate", starts[i]);
            // $excelIndex records each entry's sheet row: firstRow, then firstRow + 1 and so on.
            entry.put("$excelIndex", firstRow + i);
            entries.add(entry);
        }
        JSONObject head = new JSONObject();
        head.put("personnum", personNum);
        // The org is given by the number "root", which is stored for org 100.
        head.put("org", new JSONObject(Collections.singletonMap("number", "root")));
        head.put("entryentity", entries);
        JSONObject data = new JSONObject();
        data.put("wtabm_vaapply", head);
        // The last row is firstRow plus the entry count minus one; for the bill across two files
        // that is 1 + 2 - 1 = 2.
        return new ImportBillData("wtabm_vaapply", data, "sheet", 1, firstRow, firstRow + starts.length - 1, null);
    }

    private static JSONObject head(ImportBillData bill) {
        // Bill data is keyed by entity id; the head holds person number, org, entries and, after
        // matching, the file.
        return bill.getData().getJSONObject("wtabm_vaapply");
    }
}
