/*
 * Saves attendance files for tests as a chain of dated non-current versions plus a current row
 * that copies the last version, together with the employee and tag rows they reference.
 */
package kd.wtc.wtbs.business.web.file;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/** Attendance files (wtp_attfilebase) saved for tests: a current row (id = boid) and dated versions. */
public final class AttFiles {

    private AttFiles() {
    }

    /**
     * The tag's name is derived from the status, so "1" gives tag1.
     */
    public static DynamicObject tag(String attendStatus) {
        return save("wtp_atttag", "name", "tag" + attendStatus, "attendstatus", attendStatus);
    }

    /**
     * The employee's id doubles as its boid, and its number is also stored as empnumber. The name
     * becomes "emp" plus the number, which fields later copies into textname.
     */
    public static DynamicObject employee(long id, String number, String headSculpture) {
        return save("hrpi_employee", "id", id, "boid", id, "number", number, "empnumber", number, "name", "emp" + number,
                "headsculpture", headSculpture, "iscurrentversion", Boolean.TRUE);
    }

    /**
     * A file of the employee in the org (bos_org): version i has id boid + i + 1 and runs from starts[i] to the
     * day before the next start (the last one to 2999-12-31); the current row copies the last version.
     */
    public static List<DynamicObject> file(long boid, DynamicObject employee, long orgId, DynamicObject tag, String... starts) {
        // Points the org field at bos_org so that the plain org id passed in is stored as a
        // reference.
        MetadataServiceHelper.getDataEntityType("wtp_attfilebase").setRefEntity("org", "bos_org");
        List<DynamicObject> versions = new ArrayList<>();
        // At least one start is required, since an empty starts array fails here. Every version
        // and the current row share this first start as startdate and firstbsed.
        Date fileStart = date(starts[0]);
        for (int i = 0; i < starts.length; i++) {
            // For starts 2024-01-01 and 2024-07-01, version 0 ends 2024-06-30 (the next start
            // minus a day) and version 1 ends at the system maximum date.
            Date bsled = i + 1 < starts.length ? HRDateTimeUtils.addDay(date(starts[i + 1]), -1) : HRDateTimeUtils.getSysMaxDate();
            // Versions are saved as non-current rows with sourcevid 0.
            versions.add(save("wtp_attfilebase", fields(boid + i + 1, boid, false, employee, orgId, tag, fileStart,
                    date(starts[i]), bsled, 0L)));
        }
        DynamicObject last = versions.get(versions.size() - 1);
        // The current row is inserted at index 0, so callers get [current, version 1, version 2,
        // ...]. Its sourcevid is the id of the last version, whose dates it copies.
        versions.add(0, save("wtp_attfilebase", fields(boid, boid, true, employee, orgId, tag, fileStart,
                last.getDate("bsed"), last.getDate("bsled"), last.getLong("id"))));
        return versions;
    }

    private static Object[] fields(long id, long boid, boolean current, DynamicObject employee, long orgId,
                                   DynamicObject tag, Date fileStart, Date bsed, Date bsled, long sourceVid) {
        // Number and name are derived from the boid, so boid 1000 gives F1000 and file1000. Every
        // row gets datastatus 1 and usablestatus 0, and its enddate is the system maximum date.
        return new Object[]{"id", id, "boid", boid, "number", "F" + boid, "name", "file" + boid,
                "textname", employee.getString("name"), "employee", employee, "org", orgId, "atttag", tag,
                "iscurrentversion", current, "datastatus", "1", "usablestatus", "0", "startdate", fileStart,
                "enddate", HRDateTimeUtils.getSysMaxDate(), "bsed", bsed, "bsled", bsled, "firstbsed", fileStart,
                "sourcevid", sourceVid};
    }
}
