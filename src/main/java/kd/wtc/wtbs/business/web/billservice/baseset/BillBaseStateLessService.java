/*
 * Checks the apply-period limits of bill entries against their base settings, without keeping
 * state between calls. For each kind asked for, the base setting names in the given fields whether
 * the limit is on, its unit and its offset; each entry gets one response per kind, in the order of
 * the entries. Limits in natural days and months are judged from the dates
 * (AdvanceAfterValidateUtil), in working days from the person's roster
 * (EvaluationServiceHelper), and in attendance periods from the persons' periods, loaded once for
 * all entries (BillAttFileService.checkBillPeriod).
 */
package kd.wtc.wtbs.business.web.billservice.baseset;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.service.AdvanceAfterValidateUtil;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoQuery;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Judges each apply-period limit kind asked for, entry by entry: checkAdvanceAfter runs check for
 * every pair of kind and entry, and check reads the switch, unit and offset from the entry's base
 * setting through that kind's field names. It then sends the entry to one of three judges:
 * attendance-period limits go to BillAttFileService with periods that getPeriods loads for every
 * entry's person the first time a period limit is met, working-day limits go to the roster, and
 * other units go to the date rule. The cached periods and their flag are instance state that
 * checkAdvanceAfter resets on each call.
 */
public class BillBaseStateLessService {

    /**
     * The periods of the current call; null can also mean the lookup found none.
     */
    private PeriodBillCheckResult periods;
    /**
     * Kept apart from periods because a null result is valid, so a null periods value cannot show
     * that the lookup has not run yet.
     */
    private boolean periodsLoaded;

    public Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> checkAdvanceAfter(List<BillServiceBaseNewSetInfo> infos,
            Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAfterFields) {
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> result = new HashMap<>(4);
        // Without entries or kinds there is nothing to judge, and the result is an empty map.
        if (WTCCollections.isEmpty(infos) || WTCCollections.isEmpty(advanceAfterFields)) {
            return result;
        }
        LocalDate today = LocalDate.now();
        // Reset so a call never reuses periods loaded for an earlier call's entries.
        periodsLoaded = false;
        for (Map.Entry<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> kindFields : advanceAfterFields.entrySet()) {
            // Each kind's list holds one response per entry, at the entry's index, so callers can
            // pair responses with entries.
            List<BillServiceAdvAfterResp> resps = new ArrayList<>(infos.size());
            for (BillServiceBaseNewSetInfo info : infos) {
                resps.add(check(kindFields.getKey(), kindFields.getValue(), info, infos, today));
            }
            result.put(kindFields.getKey(), resps);
        }
        return result;
    }

    private BillServiceAdvAfterResp check(BillAdvanceAfterEnum kind, Map<BillAdvanceAfterFieldEnum, String> fields,
                                          BillServiceBaseNewSetInfo info, List<BillServiceBaseNewSetInfo> infos, LocalDate today) {
        DynamicObject baseSetDy = info.getBaseSetDy();
        // A missing base setting or a switched-off limit passes, with no limit number, unit or
        // period details.
        if (baseSetDy == null || !baseSetDy.getBoolean(fields.get(BillAdvanceAfterFieldEnum.CTRL))) {
            return new BillServiceAdvAfterResp(info.getBillDy(), true, null, null, null);
        }
        String unit = baseSetDy.getString(fields.get(BillAdvanceAfterFieldEnum.UNIT));
        int number = baseSetDy.getInt(fields.get(BillAdvanceAfterFieldEnum.OFFSET));
        // Missing check dates count as none. Day, month and working-day limits then pass, because
        // no date concerns them.
        Set<LocalDate> dates = info.getCheckDates() == null ? Collections.emptySet() : info.getCheckDates();
        if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit)) {
            BillPeriodInfoQuery query = new BillPeriodInfoQuery(info.getEmployeeBoId(), dates, getPeriods(infos));
            // The after offset is the only one set; advance and max advance go through the two
            // slots of setAdvance, advance first and max advance second.
            if (kind == BillAdvanceAfterEnum.AFTER) {
                query.setAfter(number);
            } else if (kind == BillAdvanceAfterEnum.ADVANCE) {
                query.setAdvance(number, null);
            } else {
                query.setAdvance(null, number);
            }
            BillPeriodInfoResp periodResp = BillAttFileService.getInstance().checkBillPeriod(query);
            // The entry passes only if the period-existence check and all three period checks
            // hold.
            boolean pass = periodResp.isPassPeriodExistCheck() && periodResp.isAfterPeriodCheck()
                    && periodResp.isAdvancePeriodCheck() && periodResp.isMaxAdvancePeriodCheck();
            return new BillServiceAdvAfterResp(info.getBillDy(), pass, number, unit, periodResp);
        }
        // Units other than working days go to keepsDateLimit, which judges natural days and months
        // and lets every other unit pass.
        boolean pass = BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(unit)
                ? keepsWorkdayLimit(kind, number, info.getAttFileBoId(), dates, today)
                : AdvanceAfterValidateUtil.keepsDateLimit(kind, unit, number, dates, today);
        return new BillServiceAdvAfterResp(info.getBillDy(), pass, number, unit, null);
    }

    /** The working days from today to each concerned date on the person's roster keep the limit. */
    private boolean keepsWorkdayLimit(BillAdvanceAfterEnum kind, int number, long attFileBoId, Set<LocalDate> dates,
                                      LocalDate today) {
        Date baseline = WTCDateUtils.toDate(today);
        Set<RosterRepairAndAdvance> requests = new LinkedHashSet<>(dates.size());
        // Only dates the kind concerns are asked about: after concerns dates before today, the
        // other kinds concern today and later.
        for (LocalDate date : dates) {
            if (AdvanceAfterValidateUtil.concerns(kind, date, today)) {
                RosterRepairAndAdvance request = new RosterRepairAndAdvance();
                request.setAttFileBoId(attFileBoId);
                request.setBaselineDate(baseline);
                request.setCompareDate(WTCDateUtils.toDate(date));
                requests.add(request);
            }
        }
        // When no date is concerned, the limit holds without a roster lookup.
        if (requests.isEmpty()) {
            return true;
        }
        // Every working-day count must keep the offset as keepsOffset judges a day offset; for
        // example, an advance limit of 3 fails when a date lies 2 working days ahead.
        return EvaluationServiceHelper.getWorkDaysBetween2Date(requests).values().stream()
                .allMatch(workdays -> AdvanceAfterValidateUtil.keepsOffset(kind, number, workdays));
    }

    /** The attendance periods of all entries' persons and dates, loaded on first need. */
    private PeriodBillCheckResult getPeriods(List<BillServiceBaseNewSetInfo> infos) {
        if (!periodsLoaded) {
            periodsLoaded = true;
            // Gathers the dates of all entries under each person, so that one lookup covers the
            // whole call.
            Map<Long, Set<LocalDate>> datesByPerson = new HashMap<>(infos.size());
            for (BillServiceBaseNewSetInfo info : infos) {
                if (info.getCheckDates() != null) {
                    datesByPerson.computeIfAbsent(info.getEmployeeBoId(), person -> new LinkedHashSet<>())
                            .addAll(info.getCheckDates());
                }
            }
            Map<Long, List<LocalDate>> query = new HashMap<>(datesByPerson.size());
            datesByPerson.forEach((person, personDates) -> query.put(person, new ArrayList<>(personDates)));
            // An empty lookup is stored as null, and the flag stops the lookup from running again.
            periods = BillAttFileService.getInstance().getPerAttPeriods(query).orElse(null);
        }
        return periods;
    }
}
