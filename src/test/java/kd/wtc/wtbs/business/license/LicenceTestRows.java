/*
 * Saves the fixture rows the licence tests need and reads licence rows back by person. save builds
 * a row of any entity from alternating field names and values, and the other builders rest on it;
 * attFile links its file row to an employee row already saved. GROUP is worked out once, when the
 * class loads, from the app id and the attendance-file form, so every licence row these tests
 * write carries the same group.
 */
package kd.wtc.wtbs.business.license;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Rows the licence tests save: the wtp app, employees, their attendance files and licence rows. */
final class LicenceTestRows {

    static final String APP_ID = "APPWTP";
    static final String FORM = "wtp_attfilebase";
    static final String GROUP = HRCertCommonHelper.getGroupIdByBizObjID(APP_ID, FORM);

    private LicenceTestRows() {
    }

    /**
     * Arguments alternate name and value, as ("pid", 99L) sets pid to 99; the count must be even,
     * since an odd one reads past the array end for the last value.
     */
    static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    static void app() {
        save("bos_devportal_bizapp", "id", APP_ID, "number", "wtp", "bizcloud", "WTC");
    }

    /** A current employee of a global person. */
    static DynamicObject employee(long id, long globalPerson) {
        return save("hrpi_employee", "id", id, "globalperson", globalPerson, "iscurrentversion", true,
                "empnumber", "E" + id);
    }

    /** A usable, attending file version of the employee from 2020 up to the given last day. */
    static DynamicObject attFile(DynamicObject employee, LocalDate lastDay) {
        DynamicObject tag = save("wtp_atttag", "attendstatus", "1");
        Date start = WTCDateUtils.toDate(LocalDate.of(2020, 1, 1));
        Date end = WTCDateUtils.toDate(lastDay);
        // The file's boid is the employee id plus 100, so employee 2 gets 102; startdate and bsed
        // share 2020-01-01, while enddate and bsled share lastDay.
        return save(FORM, "boid", employee.getLong("id") + 100, "employee", employee, "atttag", tag,
                "iscurrentversion", false, "datastatus", "1", "usablestatus", "0",
                "startdate", start, "bsed", start, "enddate", end, "bsled", end);
    }

    /**
     * Gathers the pid of every licence row into a set, so several rows for one person count once
     * and a table with no rows gives an empty set.
     */
    static Set<Long> licensedPids() {
        return Arrays.stream(new HRBaseServiceHelper(WTCCertCommonHelper.WORKHOUR_CERTENTITY)
                .query("pid", new QFilter[0])).map(row -> row.getLong("pid")).collect(Collectors.toSet());
    }
}
