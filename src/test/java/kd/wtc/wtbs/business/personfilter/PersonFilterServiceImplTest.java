/*
 * Exercises the PersonFilterServiceImpl lifecycle for a stored person filter. A JSON rule, made of
 * a conditionList and a conditionExpressList, is saved for the wtp_attendrule entity under a
 * business id. It is then read back, updated in place, and applied to a set of candidate employee
 * ids. Local helpers build condition JSON by string concatenation and save hrpi_employee and
 * wtp_attfilebase rows directly, so each expected result follows from known genders, names and
 * workplaces. The last test covers configs the service refuses and the outcomes for null, unknown
 * and unsaved ids.
 */
package kd.wtc.wtbs.business.personfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

class PersonFilterServiceImplTest extends HostTest {

    /**
     * The entity under which every config in these tests is stored.
     */
    private static final String RULE = "wtp_attendrule";

    /**
     * Values go into the JSON unescaped, so arguments must not contain quotes or backslashes.
     */
    static String cond(String name, String param, String paramType, String operators, String value) {
        return "{\"name\":\"" + name + "\",\"param\":\"" + param + "\",\"paramType\":\"" + paramType
                + "\",\"operators\":\"" + operators + "\",\"value\":\"" + value + "\"}";
    }

    /** Gender 1 and a name starting with Li. */
    static final String PERSON_RULE = "{\"conditionList\":["
            + cond("T1", "hrpi_employee.hrpi_employee.gender", "basedata", "in", "1")
            + "," + cond("T2", "hrpi_employee.hrpi_employee.name", "string", "starts_with", "Li")
            + "],\"conditionExpressList\":[{\"name\":\"T1\",\"logical\":\"and\"},{\"name\":\"T2\"}]}";

    /**
     * Takes alternating field names and values, so an odd-length list fails at i + 1. It saves one
     * row and returns it for later reference.
     */
    private static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    private static DynamicObject employee(long id, String name, long gender) {
        return save("hrpi_employee", "id", id, "name", name, "gender", gender);
    }

    /**
     * The file boid is the employee id plus 100, so every file of Li (id 1) has boid 101, which
     * attFileBoids later reports.
     */
    private static DynamicObject attFile(DynamicObject employee, long workplace) {
        Date start = WTCDateUtils.toDate(LocalDate.of(2026, 1, 1));
        Date end = WTCDateUtils.toDate(LocalDate.of(2999, 12, 31));
        return save("wtp_attfilebase", "boid", employee.getLong("id") + 100, "employee", employee, "workplace", workplace,
                "iscurrentversion", false, "datastatus", "1", "usablestatus", "0", "startdate", start, "bsed", start,
                "enddate", end, "bsled", end);
    }

    @Test
    void storesAFilterAndKeepsTheEmployeesThatMeetIt() {
        PersonFilterServiceImpl service = PersonFilterServiceImpl.getInstance();
        employee(1L, "Li Lei", 1L);
        employee(2L, "Li Na", 2L);
        employee(3L, "Han Mei", 1L);

        // "isSucess" is the key the service writes, spelling included.
        Map<String, Object> saved = service.saveConfig(RULE, PERSON_RULE, 7L);
        assertEquals(true, saved.get("isSucess"));
        assertEquals(PERSON_RULE, service.queryConfig((Long) saved.get("pkid")));
        // Li Na fails T1 (gender 2), Han Mei fails T2 (name), and id 4 has no row, which leaves
        // only 1.
        Map<String, Object> filtered = service.getFilterInfo(7L, RULE, new HashSet<>(Arrays.asList(1L, 2L, 3L, 4L)));
        assertEquals(Collections.singleton(1L), filtered.get("employee"));

        // update keeps the row and replaces its conditions: now the name alone
        String byName = PERSON_RULE.replace("{\"name\":\"T1\",\"logical\":\"and\"},", "");
        Map<String, Object> updated = service.updateConfig(RULE, byName, 7L);
        assertEquals(saved.get("pkid"), updated.get("pkid"));
        // By name alone, Li Lei and Li Na both match.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)),
                service.getFilterInfo(7L, RULE, new HashSet<>(Arrays.asList(1L, 2L, 3L))).get("employee"));
        // Expected to give one row, for id 7, the only id this test stored a config for.
        List<DynamicObject> configs = service.batchQueryConfig(RULE, Arrays.asList(7L, 8L));
        assertEquals(1, configs.size());
        assertEquals(byName, configs.get(0).getString("conditions"));
    }

    @Test
    void fileConditionsGiveTheMatchingFilesWithTheirDates() {
        DynamicObject li = employee(1L, "Li Lei", 1L);
        DynamicObject han = employee(3L, "Han Mei", 1L);
        // Only this file meets both conditions. Li's other file has workplace 12, and Han's file
        // fails the name condition.
        DynamicObject liAtHome = attFile(li, 11L);
        attFile(li, 12L);
        attFile(han, 11L);
        String rule = "{\"conditionList\":["
                + cond("T1", "attfile.wtp_attfilebase.workplace.id", "basedata", "==", "11")
                + "," + cond("T2", "hrpi_employee.hrpi_employee.name", "string", "starts_with", "Li")
                + "],\"conditionExpressList\":[{\"name\":\"T1\",\"logical\":\"and\"},{\"name\":\"T2\"}]}";
        PersonFilterServiceImpl.getInstance().saveConfig(RULE, rule, 8L);

        Map<String, Object> filtered = PersonFilterServiceImpl.getInstance().getFilterInfo(8L, RULE,
                new HashSet<>(Arrays.asList(1L, 3L)));
        // "attfile" holds the ids of matching file rows, and "attFileBoids" holds their boids (1 +
        // 100).
        assertEquals(Collections.singleton(liAtHome.getLong("id")), filtered.get("attfile"));
        assertEquals(Collections.singleton(101L), filtered.get("attFileBoids"));
        @SuppressWarnings("unchecked")
        Map<Long, Pair<Date, Date>> dates = (Map<Long, Pair<Date, Date>>) filtered.get("attfile_effdate");
        assertEquals(WTCDateUtils.toDate(LocalDate.of(2026, 1, 1)), dates.get(liAtHome.getLong("id")).getLeft());
    }

    @Test
    void incompleteConfigsAreRefusedAndMissingOnesFail() {
        PersonFilterServiceImpl service = PersonFilterServiceImpl.getInstance();
        // An empty value makes T2 incomplete, and the expected error message names T2.
        Map<String, Object> refused = service.saveConfig(RULE, PERSON_RULE.replace("\"value\":\"Li\"", "\"value\":\"\""), 7L);
        assertEquals(false, refused.get("isSucess"));
        assertEquals("条件项T2不完整。", refused.get("errorMsg"));
        Map<String, Object> unbalanced = service.updateConfig(RULE,
                PERSON_RULE.replace("{\"name\":\"T2\"}", "{\"name\":\"T2\",\"rightBracket\":\")\"}"), 7L);
        assertEquals(false, unbalanced.get("isSucess"));
        // An empty entity name is refused.
        assertEquals(false, service.saveConfig("", PERSON_RULE, 7L).get("isSucess"));
        // A null business id gives a result without an "employee" entry rather than an exception.
        assertFalse(service.getFilterInfo(null, RULE, Collections.singleton(1L)).containsKey("employee"));
        // Id 9 has no stored config here, so filtering throws, while queryConfig for an unknown pk
        // returns an empty string.
        assertThrows(KDBizException.class, () -> service.getFilterInfo(9L, RULE, Collections.singleton(1L)));
        assertEquals("", service.queryConfig(12345L));
    }
}
