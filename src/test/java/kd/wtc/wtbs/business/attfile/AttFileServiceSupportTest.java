/*
 * Builds two attendance files, one for Zhang at HQ with a photo and one for Li at Branch without
 * one. It then reads the header of each from its file version. Only Li's version gets an admin
 * org, a labor relation, a superior and a department head, so only Li's header has those filled
 * in. Zhang's header shows the empty cases.
 */
package kd.wtc.wtbs.business.attfile;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.attfile.dto.AttFileHeaderDto;
import kd.wtc.wtbs.business.web.file.AttFiles;

/** The attendance-file header of two people in different orgs. */
class AttFileServiceSupportTest extends HostTest {

    @Test
    void headersShowOrgEmploymentPhotoSuperiorAndDepartmentHead() {
        save("bos_org", "id", 100L, "name", "HQ");
        save("bos_org", "id", 200L, "name", "Branch", "parent", 100L);
        DynamicObject tag = AttFiles.tag("1");
        DynamicObject zhang = AttFiles.employee(11L, "E11", "photo/zhang.png");
        // An empty photo path is expected to give the default person image in Li's header.
        DynamicObject li = AttFiles.employee(22L, "E22", "");
        AttFiles.file(1000L, zhang, 100L, tag, "2024-01-01");
        // The second element returned by AttFiles.file is the file version that is edited below.
        DynamicObject liFile = AttFiles.file(2000L, li, 200L, tag, "2024-01-01").get(1);
        // Li works in the sales department (admin org 9001), headed by Zhang, who is also Li's superior
        liFile.set("adminorg", save("haos_adminorghr", "id", 9001L, "boid", 900L, "name", "Sales",
                "bsed", date("2020-01-01"), "bsled", date("2999-12-31")));
        SaveServiceHelper.save(new DynamicObject[]{liFile});
        save("hrpi_empentrel", "employee", 22L, "iscurrentdata", "1",
                "laborrelstatus", save("hbss_laborrelstatus", "name", "working"));
        save("hrpi_empsuprel", "employee", 22L, "superior", 11L, "superioradminorg", 9001L,
                "startdate", date("2020-01-01"), "enddate", date("2999-12-31"));
        // Position relation 602 links the charge person row below to employee 11, which makes
        // Zhang the head of admin org 9001.
        save("hrpi_empposorgrel", "id", 602L, "employee", 11L, "iscurrentdata", true,
                "startdate", date("2020-01-01"), "enddate", date("2999-12-31"));
        save("haos_chargeperson", "adminorg", 9001L, "empposorgrel", 602L, "effdt", date("2020-01-01"),
                "leffdt", date("2999-12-31"), "datastatus", "1", "isagencycharge", "0");
        // Registers empposorgrel as a reference to hrpi_empposorgrel, so that reading a charge
        // person reaches the relation saved above.
        MetadataServiceHelper.getDataEntityType("haos_chargeperson").setRefEntity("empposorgrel", "hrpi_empposorgrel");

        AttFileHeaderDto zhangHeader = AttFileServiceSupport.getAttFileHeader(
                BusinessDataServiceHelper.loadSingle(1001L, "wtp_attfilebase"));
        AttFileHeaderDto liHeader = AttFileServiceSupport.getAttFileHeader(
                BusinessDataServiceHelper.loadSingle(2001L, "wtp_attfilebase"));

        assertEquals("HQ", zhangHeader.getOrgName());
        // The stored photo path comes back prefixed with /image/.
        assertEquals("/image/photo/zhang.png", zhangHeader.getHeadSculpture());
        // No superior row names employee 11, so Zhang's supervisor list is empty.
        assertTrue(zhangHeader.getDirectSupervisors().isEmpty());
        assertEquals("Branch", liHeader.getOrgName());
        assertEquals("Sales", liHeader.getAdminOrgName());
        assertEquals("working", liHeader.getLaborRelStatusName());
        assertEquals("/images/pc/emotion/default_person_82_82.png", liHeader.getHeadSculpture());
        // Li's superior is employee 11 from the superior relation. The department head comes from
        // the charge person of 9001, again employee 11.
        assertEquals("empE11", liHeader.getDirectSupervisors().get(0).getName());
        assertEquals(11L, liHeader.getDepartmentManagers().get(0).getId());
    }
}
