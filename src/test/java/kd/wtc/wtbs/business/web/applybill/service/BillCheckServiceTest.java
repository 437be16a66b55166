/*
 * Runs the check services for leave bills through three subclasses: LeaveCheck for whole bills,
 * LeaveEntityCheck for a single entry, and LeaveSubmitValidator, which feeds the check results
 * into an operation validator. prepare() stores one file for employee 11 from 2024-01-01, locked
 * up to 2024-02-29. It also stores a vacation rule whose calculation gives sick leave a base
 * setting, a plan linking that rule to the file, and a day shift of 8 work hours on three rostered
 * days. Each test builds unsaved leave bills with leave() and asserts either success or the exact
 * error message of the step that fails. The last test covers the status filter of the unified bill
 * query, without stored data.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.bill.BillValidateOutputInfoService;
import kd.wtc.wtbs.business.shift.Shifts;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRules;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillDurationZeroCheckService;
import kd.wtc.wtbs.business.web.file.AttFiles;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

/**
 * The check chain of leave bills (as the leave app's checks and submit validator run it) stops at the
 * first failing step and says why; the failures go onto the operation's validation result.
 */
class BillCheckServiceTest extends HostTest {

    /**
     * Leave bill entity, used for the bills, the validator's entity key and the query helper.
     */
    private static final String LEAVE = "wtabm_vaapply";
    /**
     * Id of the sick leave type that prepare() saves and that every entry built by leave() uses.
     */
    private static final long SICK = 900L;

    @Test
    void aValidLeavePassesAndEachBadOneStopsAtItsStep() {
        // Every test that reads stored data calls prepare() first.
        prepare();

        // VA-1 covers two rostered days after the lock, inside file version 1001.
        LeaveCheck valid = new LeaveCheck(leave("VA-1", "2024-03-04", "2024-03-05"));
        BillResponse passed = valid.checkAll();
        BillResponse refreshed = valid.refresh();
        BillResponse applyTime = valid.getApplyTime();
        // VA-2 lies before the file's start on 2024-01-01, so the chain stops at the file version
        // range step.
        BillResponse beforeFile = new LeaveCheck(leave("VA-2", "2023-12-28", "2023-12-29")).checkAll();

        assertTrue(passed.isSuccess(), passed.toString());
        assertTrue(refreshed.isSuccess(), refreshed.toString());
        assertTrue(applyTime.isSuccess(), applyTime.toString());
        // The message says the dates lie outside the time range of the selected file version and
        // asks the user to choose again.
        assertEquals("2023-12-28至2023-12-29超出所选档案版本的时间范围，请重新选择。", beforeFile.topErrMsg());
    }

    @Test
    void theEntryChecksOfAValidLeaveGiveItsRuleAndDurationAndALeaveWithoutWorkTimeIsRefused() {
        prepare();
        // Shift 510 has version 511 (the ids workTime uses); workTime sets it to 0 hours and it is
        // rostered on 2024-03-06.
        Shifts.shift(510L, "rest", 32400, "0", 32400, 32400);
        workTime(511L, 0);
        Shifts.roster(1000L, 11L, "2024-03-06", 510L);

        LeaveEntityCheck valid = LeaveEntityCheck.of(leave("VA-1", "2024-03-04", "2024-03-05"));
        BillResponse file = valid.checkAttfile();
        BillResponse dates = valid.checkStartDateAndEndDate();
        BillResponse baseSet = valid.checkBaseSet();
        DynamicObject rule = valid.getMatchRule();
        // A single day whose shift has 0 work hours gives a duration of 0, which checkApplyTime
        // refuses.
        BillResponse zero = LeaveEntityCheck.of(leave("VA-4", "2024-03-06", "2024-03-06")).checkBaseSet();

        assertTrue(file.isSuccess(), file.toString());
        assertTrue(dates.isSuccess(), dates.toString());
        assertTrue(baseSet.isSuccess(), baseSet.toString());
        // Two rostered days of 8 hours each, at 8 hours per day, make 2 days ("2天").
        assertEquals("2天", ((BillApplyTimeResult) baseSet.getData()).getDesc());
        // The matched rule row names the sick leave type that prepare() put on the calculation.
        assertEquals(SICK, rule.getLong("vacationtype.id"));
        // The message says a duration of 0 may not be submitted.
        assertEquals("申请时长为0，不允许提单。", zero.topErrMsg());
    }

    @Test
    void theFailuresOfTheCheckGoOnTheEntryRowsOfTheOperationsValidation() {
        prepare();
        DynamicObject valid = leave("VA-1", "2024-03-04", "2024-03-05");
        DynamicObject frozen = leave("VA-3", "2024-02-26", "2024-02-26");
        // The bills are saved so that they have primary keys, against which the errors are
        // matched.
        SaveServiceHelper.save(new DynamicObject[]{valid, frozen});
        ExtendedDataEntitySet rows = new ExtendedDataEntitySet();
        // The entry rows go under the key "entryentity", each with row index 0 in its bill.
        rows.getExtDataEntityMap().put("entryentity", Arrays.asList(new ExtendedDataEntity(entry(valid), 0),
                new ExtendedDataEntity(entry(frozen), 0)));
        LeaveSubmitValidator validator = new LeaveSubmitValidator();
        validator.setEntityKey(LEAVE);
        // The bills are the data entities, at indexes 0 and 1.
        validator.initialize(new ExtendedDataEntity[]{new ExtendedDataEntity(valid, 0), new ExtendedDataEntity(frozen, 1)},
                OperateOption.create(), new ValidateContext(rows));

        validator.validate();

        // VA-1 passes, so only the frozen bill has an error.
        List<OperateErrorInfo> errors = validator.getValidateResult().getAllErrorInfo();
        assertEquals(1, errors.size());
        assertEquals(frozen.getPkValue(), errors.get(0).getPkValue());
        // The frozen range runs from the file start, 2024-01-01, to the lock date, 2024-02-29, and
        // VA-3's 2024-02-26 falls inside it.
        assertEquals("此提单日期已冻结，在 2024-01-01至2024-02-29 内不可申请休假单。", errors.get(0).getMessage());
        assertEquals(LEAVE, validator.getEntityKey());
    }

    @Test
    void theBillQueryTakesAFixedApplyTypeListAndKeepsAnOvertimeBillWithEntriesOnlyInItsOtherCollection() {
        // An overtime bill with status "C". Its sdentry collection is read but stays empty;
        // scentry gets one row that is not cancelled.
        DynamicObject overtime = row("wtom_overtimeapplybill", "billstatus", "C");
        overtime.getDynamicObjectCollection("sdentry");
        overtime.getDynamicObjectCollection("scentry").addNew().set("cancelstatus", Boolean.FALSE);
        BillQueryParam param = new BillQueryParam();
        // The apply type list holds the single value "0".
        param.setApplyTypeVal(Collections.singletonList("0"));
        param.setInvalid(Boolean.FALSE);

        // An anonymous subclass, so that the filter can be called directly.
        BillUnifyQueryService query = new BillUnifyQueryService(BillQueryEnum.OT, param) { };

        // The bill is kept, even though its only entry is in scentry.
        assertEquals(Collections.singletonList(overtime), query.filterByBillStatus(Collections.singletonList(overtime), param));
    }

    /**
     * The file of employee 11 from 2024-01-01, locked by the calculation up to 2024-02-29, with a job detail, a
     * leave plan whose rule calculates sick leave by a base setting, and a day shift on the rostered days.
     */
    private static void prepare() {
        save("bos_org", "id", 100L, "number", "A");
        save("bos_devportal_bizapp", "id", "1WTP", "number", "wtp");
        save("bos_devportal_bizapp", "id", "1WTTE", "number", "wtte");
        // leave bills (bill type 1010) may not fall into a frozen range
        SystemParamServiceHelper.setAppParameter(new AppParam("1WTTE", 100L), "billtype", Collections.singletonList(1010L));
        // Index 1 of the returned rows is used as the file.
        DynamicObject file = AttFiles.file(1000L, AttFiles.employee(11L, "E11", ""), 100L, AttFiles.tag("1"), "2024-01-01").get(1);
        // A job detail for employee 11 from 2024-01-01 with no end.
        file.set("empposorgrel", save("hrpi_empposorgrel", "employee", 11L, "startdate", date("2024-01-01"),
                "enddate", HRDateTimeUtils.getSysMaxDate(), "isdeleted", Boolean.FALSE));
        // Lock up to 2024-02-29; this is the end of the frozen range that VA-3 hits.
        file.set("wtteinfo", save("wtte_computecheck", "lockto", date("2024-02-29")));
        SaveServiceHelper.save(new DynamicObject[]{file});
        PlanRules.rule(600L, "2024-01-01");
        HRBaseServiceHelper rules = new HRBaseServiceHelper("wtp_vacationrule");
        // rule() stored the dated version as 601, and the calculation is added to that row.
        DynamicObject rule = rules.loadSingle(601L);
        DynamicObject cal = rule.getDynamicObjectCollection("entryentity").addNew();
        cal.set("vacationtype", save("wtbd_vacationtype", "id", SICK, "number", "SICK"));
        cal.set("baseset", 700L);
        rules.saveOne(rule);
        // Base setting 700 gets a current row and a dated version 701, with unit "A" and an empty
        // date range condition.
        save("wtp_vabaseset", "id", 700L, "boid", 700L, "iscurrentversion", Boolean.TRUE, "datastatus", "1");
        save("wtp_vabaseset", "id", 701L, "boid", 700L, "iscurrentversion", Boolean.FALSE, "datastatus", "1",
                "auditbegindate", "C", "auditenddate", "C", "unit", "A", "bsed", date("2024-01-01"),
                "bsled", HRDateTimeUtils.getSysMaxDate(),
                "daterangecondition", "{\"conditionList\":[],\"conditionExpressStr\":\"\"}");
        // Plan 300 points at rule 600, and the schedule row below places it on file 1000, version
        // 1001, from 2024-01-01.
        save("wtp_vacationplan", "id", 300L, "boid", 300L, "number", "VP300", "iscurrentversion", Boolean.FALSE,
                "datastatus", "1", "vacationrule", 600L, "bsed", date("2024-01-01"), "bsled", HRDateTimeUtils.getSysMaxDate());
        save("wtp_attfilevp", "vp", 300L, "attfileid", 1000L, "attfilevid", 1001L,
                "startdate", date("2024-01-01"), "enddate", HRDateTimeUtils.getSysMaxDate());
        Shifts.clockRule();
        Shifts.shift(500L, "day", 32400, "0", 64800, 48600);
        // Shift 500's version 501 works 8 hours, which makes one day in workTime.
        workTime(501L, 8);
        // Only these three days are rostered: 2024-02-26 for the frozen bill, and 2024-03-04 and
        // 2024-03-05 for VA-1.
        for (String day : new String[]{"2024-02-26", "2024-03-04", "2024-03-05"}) {
            Shifts.roster(1000L, 11L, day, 500L);
        }
    }

    /** The shift version works the hours; 8 hours make a day. */
    private static void workTime(long shiftVersionId, int hours) {
        HRBaseServiceHelper shifts = new HRBaseServiceHelper("wtbd_shift");
        DynamicObject shift = shifts.loadSingle(shiftVersionId);
        // allday 1 with alldayhour 8 sets 8 hours equal to one day, which gives VA-1 its 2 days.
        shift.set("allday", BigDecimal.ONE);
        shift.set("alldayhour", BigDecimal.valueOf(8));
        // Work time is stored in seconds on the first shift entry row. 8 hours gives 28800, and 0
        // hours gives 0.
        shift.getDynamicObjectCollection("shiftentry").get(0).set("worktime", BigDecimal.valueOf(hours * 3600L));
        shifts.saveOne(shift);
    }

    private static DynamicObject entry(DynamicObject bill) {
        // The first entry row; each bill built by leave() has exactly one.
        return bill.getDynamicObjectCollection("entryentity").get(0);
    }

    private static DynamicObject leave(String billNo, String start, String end) {
        // Every bill is for file 1000 and employee 11, with one sick leave entry of whole dates.
        DynamicObject bill = row(LEAVE, "billno", billNo, "attfile", 1000L, "employee", 11L);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        entry.set("entryvacationtype", SICK);
        entry.set("entrystartdate", date(start));
        entry.set("entrystartmethod", "2");
        entry.set("entryenddate", date(end));
        entry.set("entryendmethod", "2");
        return bill;
    }

    /** The leave app's check of one bill entry: whole days by the standard hours of their shifts, none may be zero. */
    private static class LeaveEntityCheck extends BillEntityCheckService {

        /**
         * Builds the check for the bill's first entry, at row 0 of "entryentity", and initializes
         * it for person 1000 with the leave enums.
         */
        static LeaveEntityCheck of(DynamicObject bill) {
            DynamicObject entry = entry(bill);
            UnifyBillApplyAttr attr = LeaveCheck.attr(Collections.singletonList(bill));
            attr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(bill, entry, 0, "entryentity"));
            LeaveEntityCheck check = new LeaveEntityCheck();
            check.setBillDy(bill);
            check.initBean(1000L, UnifyBillEnum.VA, ApplyBillCheckEnum.VACATION, entry, attr);
            return check;
        }

        @Override
        protected WtcAbstractUnityBillAutoOperator initContext(DynamicObject dyObject, UnifyBillApplyAttr applyAttr) {
            // The attr must be set before createUnifyBillApplyInfo reads it.
            setBillApplyAttr(applyAttr);
            List<UnifyBillApplyInitInfo> infos = createUnifyBillApplyInfo(dyObject);
            // Each init info is tied to the bill being checked.
            infos.forEach(info -> info.setBillDy(billDy));
            VaAutoOperator operator = new VaAutoOperator(new UnifyBillInfoContext(infos, applyAttr));
            // the whole matching chain, once
            operator.invokeEvent(Arrays.asList(UnifyCallChainEnum.values()));
            return operator;
        }

        @Override
        protected BillApplyTimeResult generateApplyTime() {
            // The start and end field names come from the check enum, which is VACATION here.
            Date start = dyObject.getDate(checkEnum.getStartDate());
            Date end = dyObject.getDate(checkEnum.getEndDate());
            DynamicObject baseSet = getBaseSetDy();
            // Counts whole days by the standard hours of each duty shift between start and end.
            BillApplyTimeResult time = calWholeDayHours(getDutyShiftsRange(), start, end, baseSet, false);
            // The unit is copied from the base setting ("A" in prepare()).
            time.setUnit(baseSet.getString("unit"));
            return time;
        }

        @Override
        protected BillResponse checkApplyTime(BigDecimal applyTime) {
            // Wraps the zero-duration check as a BillResponse. A duration of 0 gives the message
            // that the entity test asserts.
            return BillResponse.of(new BillDurationZeroCheckService(getBillValidationParams()).checkApplyTimeZero(applyTime));
        }
    }

    /** The leave app's submit validator: it checks the bills and reports their failures on the operation. */
    private static class LeaveSubmitValidator extends AbstractValidator {

        @Override
        public void validate() {
            // The bills are the validator's data entities, in their order.
            List<DynamicObject> bills = Arrays.stream(getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                    .collect(Collectors.toList());
            BillValidationResult result = new BillValidationResult();
            // Runs the full leave check on all the bills at once and collects the failures into
            // result.
            BillValidateOutputInfoService.collectBillValidationResult(result, new LeaveCheck(bills).checkAll());
            // The collected failures are reported through this validator's addErrorMessage, which
            // is where the submit test reads them.
            new BillValidateOutputInfoService(this, pos -> { }, this::addErrorMessage, BillTypeEnum.VACATIONBILL, result)
                    .addErrorMessage();
        }
    }

    /** The leave app's check of its bills. */
    private static class LeaveCheck extends BillCheckService {

        LeaveCheck(DynamicObject bill) {
            this(Collections.singletonList(bill));
        }

        LeaveCheck(List<DynamicObject> bills) {
            // Each LeaveCheck builds its own attr, holding the same bills.
            super(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, bills, null, attr(bills));
        }

        private static UnifyBillApplyAttr attr(List<DynamicObject> bills) {
            UnifyBillApplyAttr attr = new UnifyBillApplyAttr("wtabm", LEAVE);
            attr.setBillDys(bills);
            return attr;
        }

        @Override
        protected HRBaseServiceHelper getBaseServiceHelper() {
            return new HRBaseServiceHelper(LEAVE);
        }

        @Override
        protected WtcAbstractUnityBillOperator initContext(List<DynamicObject> dyList, UnifyBillApplyAttr applyAttr) {
            // Builds the init infos from the bills and the check enum, then runs the matching
            // chain on them.
            VaAutoOperator operator = new VaAutoOperator(new UnifyBillInfoContext(createUnifyBillApplyInfo(dyList,
                    getCheckEnum()), applyAttr));
            // the whole matching chain, once
            operator.invokeEvent(Arrays.asList(UnifyCallChainEnum.values()));
            return operator;
        }

        @Override
        protected BillResponse checkBillRepeat() {
            // The repeat check always succeeds here.
            return BillResponse.success();
        }

        @Override
        protected void setCustomEntry(DynamicObject billDyn, BillApplyTimeResult applyTimeResult) {
        }

        @Override
        protected BillEntityCheckService getBillEntityCheckService(Long personId, DynamicObject billDy,
                UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum applyBillCheckEnum, String entryKey) {
            return null;
        }
    }
}
