// Stand-in for app hrpi (HR person information): the superior-relation service, answering from
// the stand-in's store. Org charge is read from haos_chargeperson (adminorg, empposorgrel, effdt,
// leffdt, isagencycharge), direct superiors from hrpi_empsuprel (employee, superior,
// superioradminorg, startdate, enddate).
package stubs.apps.hrpi;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.apps.AppRows;

public class IHRPIEmpSupRelService {

    /** The people in charge of the orgs on the date (agency charges left out), one map each. */
    public List<Map<String, Object>> queryMainChargeInfoByOrg(List<Long> orgIds, Date date) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject charge : AppRows.load("haos_chargeperson", new QFilter("adminorg", "in", orgIds),
                new QFilter("effdt", "<=", date), new QFilter("leffdt", ">=", date))) {
            if (Boolean.TRUE.equals(AppRows.booleanValue(charge, "isagencycharge"))) {
                continue;
            }
            DynamicObject job = AppRows.loadOne("hrpi_empposorgrel", AppRows.longValue(charge, "empposorgrel"));
            Long employeeId = AppRows.longValue(job, "employee");
            DynamicObject employee = AppRows.loadOne("hrpi_employee", employeeId);
            DynamicObject employment = null;
            for (DynamicObject row : AppRows.load("hrpi_empentrel", new QFilter("employee", "=", employeeId))) {
                if (AppRows.covers(row, "startdate", "enddate", date)) {
                    employment = row;
                }
            }
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", employeeId);
            map.put("orgId", AppRows.longValue(charge, "adminorg"));
            map.put("adminorg", AppRows.longValue(charge, "adminorg"));
            map.put("name", AppRows.stringValue(employee, "name"));
            map.put("number", AppRows.stringValue(employee, "empnumber"));
            map.put("headsculpture", AppRows.stringValue(employee, "headsculpture"));
            map.put("laborreltype", employment == null ? null : AppRows.nameOrId(employment, "laborreltype"));
            map.put("laborrelstatus", employment == null ? null : AppRows.nameOrId(employment, "laborrelstatus"));
            map.put("postype", job == null ? null : AppRows.nameOrId(job, "postype"));
            map.put("isprimary", job == null ? null : AppRows.booleanValue(job, "isprimary"));
            map.put("position", job == null ? null : AppRows.nameOrId(job, "position"));
            map.put("startdate", AppRows.value(charge, "effdt"));
            map.put("enddate", AppRows.value(charge, "leffdt"));
            map.put("businessstatus", job == null ? null : AppRows.stringValue(job, "businessstatus"));
            result.add(map);
        }
        return result;
    }

    /** For each employee with direct superiors on the date: the superiors, one map each. */
    public Map<Long, List<Map<String, Object>>> queryDirectSuperior(List<Long> employeeIds, Date date) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject rel : AppRows.load("hrpi_empsuprel", new QFilter("employee", "in", employeeIds))) {
            if (!AppRows.covers(rel, "startdate", "enddate", date)) {
                continue;
            }
            Long superiorId = AppRows.longValue(rel, "superior");
            DynamicObject superior = AppRows.loadOne("hrpi_employee", superiorId);
            DynamicObject org = AppRows.loadOne("haos_adminorghr", AppRows.longValue(rel, "superioradminorg"));
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("employee.id", superiorId);
            map.put("employee.number", AppRows.stringValue(superior, "empnumber"));
            map.put("employee.name", AppRows.stringValue(superior, "name"));
            map.put("employee.headsculpture", AppRows.stringValue(superior, "headsculpture"));
            map.put("superioradminorg.id", AppRows.longValue(rel, "superioradminorg"));
            map.put("superioradminorg.name", AppRows.stringValue(org, "name"));
            map.put("superioradminorg.number", AppRows.stringValue(org, "number"));
            result.computeIfAbsent(AppRows.longValue(rel, "employee"), k -> new ArrayList<>()).add(map);
        }
        return result;
    }
}
