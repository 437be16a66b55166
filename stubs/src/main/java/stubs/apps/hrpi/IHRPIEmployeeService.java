// Stand-in for app hrpi (HR person information): the employee service, answering from the
// stand-in's store. Users are linked to employees by rows of hrpi_personuserrel (employee, user,
// enable); employments are rows of hrpi_empentrel (employee, startdate, enddate).
package stubs.apps.hrpi;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.sdk.hr.hrpi.common.entity.CalcServiceYearPeriodParam;
import kd.sdk.hr.hrpi.common.entity.PeriodDateServiceYearCalcResult;
import stubs.apps.AppRows;
import stubs.platform.DataStore;

public class IHRPIEmployeeService {

    private static final String USER_REL = "hrpi_personuserrel";

    /** The enabled user links of the employees: flat rows with employee and user ids. */
    public List<DynamicObject> queryUsersByEmployeeIds(List<Long> employeeIds, Object selectFields) {
        return new ArrayList<>(DataStore.query(USER_REL, "id,employee,user",
                new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("enable", "=", "1")}, null, 0));
    }

    /** For each user id with an enabled link: its employee id, with the employee's number and name. */
    public HrApiResponse<Map<Long, Map<String, Object>>> queryEmployeeByUserIds(List<Long> userIds, Object selectFields,
                                                                               String flag) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (DynamicObject rel : AppRows.load(USER_REL, new QFilter("user", "in", userIds), new QFilter("enable", "=", "1"))) {
            Long userId = AppRows.longValue(rel, "user");
            Long employeeId = AppRows.longValue(rel, "employee");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("user", userId);
            info.put("employee", employeeId);
            DynamicObject employee = AppRows.loadOne("hrpi_employee", employeeId);
            info.put("empnumber", employee == null ? null : employee.getString("empnumber"));
            info.put("name", employee == null ? null : employee.getString("name"));
            result.put(userId, info);
        }
        return HrApiResponse.success(result);
    }

    /**
     * Company service years of each employee at the start and at the end of the range:
     * {employee: {"companyWorkAge": {"startDate": years, "endDate": years}}}, the employed days of
     * hrpi_empentrel up to that day over 365, at the precision's scale (2 when none).
     */
    public Map<Long, Map<String, Map<String, Double>>> queryServiceLenByDateRange(List<Long> employeeIds, Date startDate,
                                                                                 Date endDate, BigDecimal precision) {
        int scale = precision == null ? 2 : Math.max(0, precision.stripTrailingZeros().scale());
        Map<Long, Map<String, Map<String, Double>>> result = new LinkedHashMap<>();
        for (Long employeeId : employeeIds) {
            Map<String, Double> years = new LinkedHashMap<>();
            years.put("startDate", years(employedDays(employeeId, null, startDate), scale).doubleValue());
            years.put("endDate", years(employedDays(employeeId, null, endDate), scale).doubleValue());
            Map<String, Map<String, Double>> byKind = new LinkedHashMap<>();
            byKind.put("companyWorkAge", years);
            result.put(employeeId, byKind);
        }
        return result;
    }

    /** Effective service years within the period: employed days of hrpi_empentrel inside it over 365. */
    public PeriodDateServiceYearCalcResult queryServiceLenByDateRange(CalcServiceYearPeriodParam param) {
        PeriodDateServiceYearCalcResult result = new PeriodDateServiceYearCalcResult();
        for (Long employeeId : param.getEmployeeIds()) {
            result.getServiceYears().put(employeeId,
                    years(employedDays(employeeId, param.getStartDate(), param.getEndDate()), 2));
        }
        return result;
    }

    private static BigDecimal years(long days, int scale) {
        return BigDecimal.valueOf(days).divide(BigDecimal.valueOf(365), scale, RoundingMode.HALF_UP);
    }

    /** Days (both ends counted) of the employee's employments inside [from, to]; a null from is open. */
    private static long employedDays(Long employeeId, Date from, Date to) {
        long days = 0;
        for (DynamicObject row : AppRows.load("hrpi_empentrel", new QFilter("employee", "=", employeeId))) {
            Date start = (Date) AppRows.value(row, "startdate");
            Date end = (Date) AppRows.value(row, "enddate");
            if (start == null) {
                continue;
            }
            Date overlapStart = from != null && from.after(start) ? from : start;
            Date overlapEnd = end == null || (to != null && to.before(end)) ? to : end;
            if (overlapEnd != null && !overlapEnd.before(overlapStart)) {
                days += TimeUnit.MILLISECONDS.toDays(overlapEnd.getTime() - overlapStart.getTime()) + 1;
            }
        }
        return days;
    }
}
