/*
 * Checks the employee, employment, assignment, superior, charge-person, job, position and
 * admin-org lookups against rows saved into the test store with StoreRows.save. Before each test,
 * a fixture seeds two people. Zhang (boid 101) has two employee versions, two employments and two
 * job details that change over on the same day. Li (boid 201) joins later and has one of each.
 * Each test queries by business-object id, version id or assignment id, often with a date, and
 * checks which seeded row comes back. Some tests save extra rows first, such as superior links,
 * charge persons, and job, position and org versions.
 */
package kd.wtc.wtbs.business.person;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.org.ChargePersonDto;
import kd.wtc.wtbs.business.org.WTCOrgQuerySupport;
import kd.wtc.wtbs.business.position.WTCPositionQuerySupport;

/** HR master-data lookups for two people whose versions differ by date. */
class HrMasterDataLookupTest extends HostTest {

    /**
     * The business-object ids of the two people. 101 is also the id of Zhang's older version row,
     * and 201 is both Li's boid and her only version id.
     */
    private static final Set<Long> BOTH = new HashSet<>(Arrays.asList(101L, 201L));

    /**
     * Version rows share a boid and differ by bsed/bsled and iscurrentversion. The employment and
     * job-detail rows carry 101 and 201 in their employee column, which are the values the
     * BoId-keyed lookups are called with.
     */
    @BeforeEach
    void people() {
        // Zhang (bo 101) has two versions and two employments split on 1 April; Li (bo 201) joined 1 February.
        save("hrpi_employee", "id", 101L, "boid", 101L, "name", "Zhang", "empnumber", "E1", "iscurrentversion", false,
                "bsed", date("2025-01-01"), "bsled", date("2026-03-31"));
        // The current version 102 carries the changed name. A lookup by version id 102 therefore
        // gives "Zhang Wei", while boid 101 gathers both rows.
        save("hrpi_employee", "id", 102L, "boid", 101L, "name", "Zhang Wei", "empnumber", "E1", "iscurrentversion", true,
                "bsed", date("2026-04-01"), "bsled", date("2999-12-31"));
        save("hrpi_employee", "id", 201L, "boid", 201L, "name", "Li", "empnumber", "E2", "iscurrentversion", true,
                "bsed", date("2026-02-01"), "bsled", date("2999-12-31"));
        // Zhang's first employment ends the day before his second starts. Because the ranges do
        // not overlap, any single date falls in at most one of them.
        save("hrpi_empentrel", "id", 1001L, "employee", 101L, "ishired", true, "iscurrentdata", false,
                "startdate", date("2025-01-01"), "enddate", date("2026-03-31"));
        save("hrpi_empentrel", "id", 1002L, "employee", 101L, "ishired", true, "iscurrentdata", true,
                "startdate", date("2026-04-01"), "enddate", date("2999-12-31"));
        save("hrpi_empentrel", "id", 2001L, "employee", 201L, "ishired", true, "iscurrentdata", true,
                "startdate", date("2026-02-01"), "enddate", date("2999-12-31"));
        // assignments and job details (hrpi_empposorgrel): Zhang moved from position 7 to 8 on 1 April
        save("hrpi_assignment", "id", 501L, "employee", 101L, "isprimary", true, "iscurrentdata", true, "orgtype", 1L);
        // Li's assignment is not primary, although her job detail 603 is flagged primary. The
        // primary-assignment queries below exclude her because of the assignment flag.
        save("hrpi_assignment", "id", 502L, "employee", 201L, "isprimary", false, "iscurrentdata", true, "orgtype", 1L);
        // Both job details belong to assignment 501: position 7 before the changeover and position
        // 8 after it, the same split as the employments.
        save("hrpi_empposorgrel", "id", 601L, "employee", 101L, "assignment", 501L, "isprimary", true, "position", 7L,
                "iscurrentdata", false, "startdate", date("2025-01-01"), "enddate", date("2026-03-31"));
        save("hrpi_empposorgrel", "id", 602L, "employee", 101L, "assignment", 501L, "isprimary", true, "position", 8L,
                "iscurrentdata", true, "startdate", date("2026-04-01"), "enddate", date("2999-12-31"));
        save("hrpi_empposorgrel", "id", 603L, "employee", 201L, "assignment", 502L, "isprimary", true, "position", 9L,
                "iscurrentdata", true, "startdate", date("2026-02-01"), "enddate", date("2999-12-31"));
        // Links the assignment field to hrpi_assignment so that queries going through it, such as
        // primaryAssignment(true), can reach the assignment's own columns.
        MetadataServiceHelper.getDataEntityType("hrpi_empposorgrel").setRefEntity("assignment", "hrpi_assignment");
    }

    @Test
    void employeesEmploymentsAndUsers() {
        // Looked up by version id 102, not by boid, and the map is keyed by that id.
        Map<Long, DynamicObject> byId = WTCEmployeeQuerySupport.queryEmployeeByIds(new HashSet<>(Arrays.asList(102L, 201L)), "name");
        assertEquals("Zhang Wei", byId.get(102L).getString("name"));
        // Expects two entries for the single id 101, because two seeded employee rows carry 101:
        // one as its id and one as its boid.
        assertEquals(2, WTCEmployeeQuerySupport.queryEmployeeByIds(Collections.singleton(101L), "name,bsed", null).size());

        // on 15 March Zhang is in his first employment and Li in hers; on 15 January only Zhang is employed
        Map<Long, DynamicObject> march = WTCEmployeeQuerySupport.queryEmploymentMapByEmployeeBoIdsAndDate(BOTH, date("2026-03-15"), "id");
        // The March date lies before the changeover, so boid 101 maps to the first employment 1001
        // and boid 201 to 2001.
        assertEquals(1001L, march.get(101L).getLong("id"));
        assertEquals(2001L, march.get(201L).getLong("id"));
        // The January date is before Li's employment starts, so key 201 is missing from the map
        // rather than mapped to null.
        assertEquals(Collections.singleton(101L),
                WTCEmployeeQuerySupport.queryEmploymentMapByEmployeeBoIdsAndDate(BOTH, date("2026-01-15"), "id").keySet());
        // False before Li's start date and true after it, following the range of employment 2001.
        assertFalse(WTCEmployeeQuerySupport.isHired(201L, date("2026-01-15")));
        assertTrue(WTCEmployeeQuerySupport.isHired(201L, date("2026-03-01")));
        // Expected to be 1002, the row that is both current and the latest to start, with no date
        // given.
        assertEquals(1002L, WTCEmployeeQuerySupport.queryLastEmploymentMapByEmployeeBoIds(BOTH, "id").get(101L).getLong("id"));
        // The range spans the changeover, so it overlaps both of Zhang's employments (two rows)
        // and only one of Li's.
        Map<Long, List<DynamicObject>> inRange = WTCEmployeeQuerySupport.queryEmploymentsMapByEmployeeBoIds(BOTH, "id",
                date("2026-03-01"), date("2026-04-30"));
        assertEquals(2, inRange.get(101L).size());
        assertEquals(1, inRange.get(201L).size());

        // users through the hrpi stand-in
        save("hrpi_personuserrel", "employee", 101L, "user", 11L, "enable", "1");
        // enable "0" turns Li's link off. The lookup below is expected to give null rather than
        // user 21.
        save("hrpi_personuserrel", "employee", 201L, "user", 21L, "enable", "0");
        assertEquals(Long.valueOf(11L), WTCEmployeeQuerySupport.queryUserIdByEmployeeBoId(101L));
        assertNull(WTCEmployeeQuerySupport.queryUserIdByEmployeeBoId(201L));
        // The reverse lookup follows the same enabled link, from user 11 back to boid 101.
        assertEquals(Long.valueOf(101L), WTCEmployeeQuerySupport.queryEmployeeBoIdByUserId(11L));
    }

    @Test
    void superiorsAndOrgChargeThroughHrpi() {
        // Admin org with version id 9001 and boid 900. The superior link points at the version id,
        // while the charge-person row points at the boid.
        save("haos_adminorghr", "id", 9001L, "boid", 900L, "number", "A", "name", "Sales", "bsed", date("2020-01-01"),
                "bsled", date("2999-12-31"));
        // Li's superior is given as Zhang's version id 102, so the superior's name comes back as
        // that version's "Zhang Wei".
        save("hrpi_empsuprel", "employee", 201L, "superior", 102L, "superioradminorg", 9001L,
                "startdate", date("2026-02-01"), "enddate", date("2999-12-31"));
        // Makes job detail 602 (Zhang, position 8) the charge of org boid 900, effective from the
        // changeover.
        save("haos_chargeperson", "adminorg", 900L, "empposorgrel", 602L, "effdt", date("2026-04-01"),
                "leffdt", date("2999-12-31"), "datastatus", "1", "isagencycharge", "0");
        // The charge row reaches employee and position only through empposorgrel, so that field
        // must resolve to the job-detail entity.
        MetadataServiceHelper.getDataEntityType("haos_chargeperson").setRefEntity("empposorgrel", "hrpi_empposorgrel");

        // Every requested boid gets a key. Zhang has no superior row, so he gets an empty list,
        // which is why the isEmpty check below does not fail on a missing key.
        Map<Long, List<DirectSuperiorDto>> superiors = WTCEmployeeQuerySupport.queryDirectSuperior(BOTH, date("2026-05-01"));
        assertEquals("Zhang Wei", superiors.get(201L).get(0).getEmployeeName());
        assertEquals("Sales", superiors.get(201L).get(0).getAdminOrgName());
        assertTrue(superiors.get(101L).isEmpty());

        // The id is the employee boid 101 reached through job detail 602, and the position comes
        // back as the string "8".
        List<MainChargeDto> charge = WTCEmployeeQuerySupport.queryMainChargeByOrgs(Collections.singleton(900L), date("2026-05-01"));
        assertEquals(Long.valueOf(101L), charge.get(0).getId());
        assertEquals("8", charge.get(0).getPosition());
        // A date before the charge row's effdt gives no charge at all.
        assertTrue(WTCEmployeeQuerySupport.queryMainChargeByOrgs(Collections.singleton(900L), date("2026-03-01")).isEmpty());

        // the same charge rows read directly by the org support, through empposorgrel.employee
        Map<Long, List<ChargePersonDto>> orgCharge = WTCOrgQuerySupport.getInstance().getAdminOrgOfMainCharge(BOTH, date("2026-05-01"));
        // Keyed by employee boid. Li holds no charge, so her key is absent, unlike the empty list
        // the superior lookup gives.
        assertEquals(900L, orgCharge.get(101L).get(0).getAdminOrgBoId());
        assertFalse(orgCharge.containsKey(201L));
    }

    @Test
    void assignmentsAndJobDetails() {
        // primary(true) keeps only assignment 501, so only boid 101 is a key.
        Map<Long, List<DynamicObject>> primary = WTCAssignmentQuerySupport.queryAssignmentsMapByEmployeeBoIds(
                AssignmentQuery.of(BOTH).primary(true).selectFields("id"));
        assertEquals(Collections.singleton(101L), primary.keySet());

        // the job detail in force on a date: Zhang's position differs before and after 1 April
        QFilter onMarch = new QFilter("startdate", "<=", date("2026-03-15")).and("enddate", ">=", date("2026-03-15"));
        // The date filter picks 601 (position 7). Li drops out because her assignment 502 is not
        // primary.
        Map<Long, List<DynamicObject>> march = WTCAssignmentQuerySupport.queryJobDetailsMapByEmployeeBoIds(
                JobDetailsQuery.of(BOTH).primaryAssignment(true).filter(onMarch).selectFields("id,position"));
        assertEquals(7L, march.get(101L).get(0).getLong("position"));
        assertFalse(march.containsKey(201L));
        // Without a primary filter, the rows with iscurrentdata set are returned, one per person:
        // 602 and 603.
        Map<Long, DynamicObject> current = WTCAssignmentQuerySupport.queryCurrentJobDetailsMapByEmployeeBoIds(
                JobDetailsQuery.of(BOTH).selectFields("id,position"));
        assertEquals(8L, current.get(101L).getLong("position"));
        assertEquals(9L, current.get(201L).getLong("position"));
        // Both job details under assignment 501 are expected, the past one 601 included.
        assertEquals(2, WTCAssignmentQuerySupport.queryJobDetailsMapByAssignmentIds(Collections.singleton(501L), true, "id")
                .get(501L).size());
    }

    @Test
    void jobPositionAndOrgVersionsThroughTheirApps() {
        // Two versions of job boid 70, split at the same changeover day as the people.
        save("hbjm_jobhr", "id", 71L, "boid", 70L, "number", "J", "name", "Clerk", "bsed", date("2025-01-01"), "bsled", date("2026-03-31"));
        save("hbjm_jobhr", "id", 72L, "boid", 70L, "number", "J", "name", "Senior clerk", "bsed", date("2026-04-01"), "bsled", date("2999-12-31"));
        // The period covers both versions, and they come back oldest first. Boid 79 has no rows.
        Map<Long, List<Map<String, Object>>> jobs = WTCJobQuerySupport.getInstance().getJobVersionChangeInfoByEventId(
                date("2026-03-01"), date("2026-05-01"), Arrays.asList(70L, 79L));
        assertEquals(Arrays.asList("Clerk", "Senior clerk"), Arrays.asList(jobs.get(70L).get(0).get("name"), jobs.get(70L).get(1).get("name")));
        // A period entirely after the split overlaps only the newer version.
        assertEquals(1, WTCJobQuerySupport.getInstance().getJobVersionChangeInfoByEventId(date("2026-05-01"), date("2026-06-01"),
                Collections.singletonList(70L)).get(70L).size());

        save("hbpm_positionhr", "id", 81L, "boid", 80L, "number", "P", "name", "Desk A", "enable", "1", "bsed", date("2025-01-01"), "bsled", date("2026-03-31"));
        save("hbpm_positionhr", "id", 82L, "boid", 80L, "number", "P", "name", "Desk B", "enable", "1", "bsed", date("2026-04-01"), "bsled", date("2999-12-31"));
        // Only "Desk B" overlaps the period. Its name is read even though the fields argument
        // names only "number".
        Map<Long, List<Map<String, Object>>> positions = WTCPositionQuerySupport.getInstance().queryPositionHisVersion(
                date("2026-04-15"), date("2026-05-01"), Collections.singletonList(80L), "number");
        assertEquals("Desk B", positions.get(80L).get(0).get("name"));
        assertEquals(1, positions.get(80L).size());

        // Org 900 is the parent of org 910, whose two versions differ only in name and dates.
        save("haos_adminorghr", "id", 9001L, "boid", 900L, "number", "A", "name", "Sales", "bsed", date("2020-01-01"), "bsled", date("2999-12-31"));
        save("haos_adminorghr", "id", 9101L, "boid", 910L, "number", "A1", "name", "Sales East", "parentorg", 900L,
                "bsed", date("2020-01-01"), "bsled", date("2026-03-31"));
        save("haos_adminorghr", "id", 9102L, "boid", 910L, "number", "A1", "name", "Sales North", "parentorg", 900L,
                "bsed", date("2026-04-01"), "bsled", date("2999-12-31"));
        WTCOrgQuerySupport orgs = WTCOrgQuerySupport.getInstance();
        // Both versions of org 910 overlap the period, so two are returned.
        assertEquals(2, orgs.queryAdminOrgVersionByTimePeriodToMap(date("2026-03-01"), date("2026-05-01"),
                Collections.singletonList(910L)).get(910L).size());
        // On the May date only the "Sales North" version is in force. orgId is its boid 910, not
        // version id 9102.
        List<Map<String, Object>> subs = orgs.batchGetAllSubOrg(Collections.singletonList(900L), date("2026-05-01"));
        assertEquals(910L, subs.get(0).get("orgId"));
        assertEquals("Sales North", subs.get(0).get("name"));
        // The long number joins the parent's number "A" and the child's "A1" with "!". The map is
        // keyed by the boid as a string.
        assertEquals("A!A1", orgs.adminOrgStructQuery(Collections.singletonList(910L), date("2026-05-01"), true)
                .get("910").get("longnumber"));
        // Three version rows in all: one for boid 900 and two for boid 910.
        assertEquals(3, orgs.queryAdminOrgHisByBoids(Arrays.asList(900L, 910L)).length);
    }
}
