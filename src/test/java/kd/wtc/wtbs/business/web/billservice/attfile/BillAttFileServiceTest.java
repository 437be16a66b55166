/*
 * Runs BillAttFileService through one leave-bill scenario built from rows saved in the host store.
 * First it saves an enabled and a disabled submit-time rule for leave bills and checks which
 * validators BillBizRuleConfig lets run. Then it builds a two-version attendance file whose
 * earlier version links a job detail, and checks the job details found for the non-current
 * versions and the gap that missJobDetail reports. Last it saves attendance periods around today
 * and checks that checkBillPeriod passes dates inside them and reports the uncovered span for a
 * date outside. The query helper asks AttPeriodCommonService for the period result before each
 * check.
 */
package kd.wtc.wtbs.business.web.billservice.attfile;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.web.applybill.validation.bizrule.BillBizRuleConfig;
import kd.wtc.wtbs.business.web.applybill.validation.bizrule.BillBizRuleConstants;
import kd.wtc.wtbs.business.web.attperiod.AttPeriodCommonService;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.model.billservice.BillAttFileAndJobDetail;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoQuery;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.util.Tuples.Tuple2;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Leave bills checked against the file's versions, job details and attendance periods. */
class BillAttFileServiceTest extends HostTest {

    /**
     * Read once, so the saved period entries and the dates checked against them share one
     * reference day; every period expectation below is relative to it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    void billsInsideThePeriodsPassAndBillsOutsideGetTheMissingDays() {
        // the submit of leave bills runs the period check but not the job-detail check
        save("hrcs_bizrule", "entity", "wtabm_vaapply", "applyoperation", "submit", "enable", Boolean.TRUE,
                "bizrulelibrary", save("hrcs_bizrulelibrary", "serviceclass", BillBizRuleConstants.VaAdviceAndAfterValidator));
        // Same entity and operation as the rule above but disabled, so its validator must be
        // reported as not runnable.
        save("hrcs_bizrule", "entity", "wtabm_vaapply", "applyoperation", "submit", "enable", Boolean.FALSE,
                "bizrulelibrary", save("hrcs_bizrulelibrary", "serviceclass", BillBizRuleConstants.BillWorkExperienceValidator));
        BillBizRuleConfig config = BillBizRuleConfig.getInstance("wtabm_vaapply", "submit");
        assertTrue(config.canDoRun(BillBizRuleConstants.VaAdviceAndAfterValidator));
        assertFalse(config.canDoRun(BillBizRuleConstants.BillWorkExperienceValidator));
        // No rule row is saved for this validator, yet the test expects canDoRun to be true.
        assertTrue(config.canDoRun(BillBizRuleConstants.BillDurationZeroValidator));

        // the file's first version has a job detail up to the second version's start
        List<DynamicObject> rows = AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"),
                "2024-01-01", "2024-03-01");
        // The job detail ends on 2024-02-29, the day before the second version starts on
        // 2024-03-01, so March is left without one.
        DynamicObject jobDetail = save("hrpi_empposorgrel", "employee", 11L, "startdate", date("2024-01-01"),
                "enddate", date("2024-02-29"), "isdeleted", Boolean.FALSE);
        // The link is set on rows.get(1) and saved again through SaveServiceHelper so that the
        // service's later reads see it.
        rows.get(1).set("empposorgrel", id(jobDetail));
        SaveServiceHelper.save(new DynamicObject[]{rows.get(1)});
        BillAttFileService service = BillAttFileService.getInstance();
        // The result is keyed by the file's boid 1000; only rows that are not the current version
        // are kept, and these are the dated versions the job-detail lookup works on.
        List<DynamicObject> versions = service.getAllAttFileVersion(Collections.singleton(1000L)).get(1000L).stream()
                .filter(dy -> !dy.getBoolean("iscurrentversion")).collect(Collectors.toList());
        List<BillAttFileAndJobDetail> details = service.getJobDetailByAttFile(versions).get(1000L);
        assertEquals(1, details.size());
        assertEquals(LocalDate.of(2024, 2, 29), details.get(0).getEndDate());
        // Worked example: the bill runs from 2024-02-20 to 2024-03-10 and the job detail covers
        // only up to 2024-02-29, so the single uncovered piece 2024-03-01..2024-03-10 comes back
        // as one tuple.
        assertEquals(Collections.singletonList(new Tuple2<>(LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 10))),
                service.missJobDetail(LocalDate.of(2024, 2, 20), LocalDate.of(2024, 3, 10), versions, details));

        // attendance periods from 60 days ago to 30 days ahead
        DynamicObject period = save("wtp_attperiod", "name", "monthly");
        // Two entries meet without a gap, TODAY-60..TODAY-1 and TODAY..TODAY+30, so any date in
        // that range is covered by some entry.
        entry(period, TODAY.minusDays(60), TODAY.minusDays(1));
        entry(period, TODAY, TODAY.plusDays(30));
        // The employee's assignment to the period spans exactly the two entries, TODAY-60 to
        // TODAY+30.
        save("wtp_perattperiod", "employee", 11L, "period", id(period), "startdate", WTCDateUtils.toDate(TODAY.minusDays(60)),
                "enddate", WTCDateUtils.toDate(TODAY.plusDays(30)));
        List<LocalDate> inside = Arrays.asList(TODAY.minusDays(10), TODAY.plusDays(5));
        // TODAY-100 lies 40 days before the first entry begins.
        List<LocalDate> outside = Collections.singletonList(TODAY.minusDays(100));

        BillPeriodInfoResp passed = service.checkBillPeriod(query(inside));
        BillPeriodInfoResp failed = service.checkBillPeriod(query(outside));

        assertTrue(passed.isPassPeriodExistCheck());
        // A passing check carries no tip text.
        assertEquals(null, passed.getTipInfo());
        assertFalse(failed.isPassPeriodExistCheck());
        // Worked example: the missing span runs from the outside date TODAY-100 up to the day
        // before coverage starts, TODAY-61.
        assertEquals(Collections.singletonList(new Tuple2<>(TODAY.minusDays(100), TODAY.minusDays(61))), failed.getMissPeriods());
    }

    /**
     * Builds the check request for employee 11: the period result is computed from the same dates,
     * and the dates are also passed as a set, so a repeated date would count once.
     */
    private static BillPeriodInfoQuery query(List<LocalDate> dates) {
        Map<Long, List<LocalDate>> datesOfPerson = new HashMap<>();
        datesOfPerson.put(11L, dates);
        PeriodBillCheckResult periods = AttPeriodCommonService.getInstance().getPeriodBillCheckResult(datesOfPerson);
        return new BillPeriodInfoQuery(11L, new HashSet<>(dates), periods);
    }

    /**
     * Saves one entry under the period's id; its number and name are derived from the begin date,
     * so each entry gets distinct values.
     */
    private static void entry(DynamicObject period, LocalDate begin, LocalDate end) {
        save("wtp_attperiodentry", "masterid", id(period), "begindate", WTCDateUtils.toDate(begin),
                "enddate", WTCDateUtils.toDate(end), "number", "P-" + begin, "name", "period " + begin);
    }
}
