/*
 * Narrows each bill row's candidate rule-calculation entries down to those that apply to that row.
 * fillRuleDy resolves, for each BillDutyDateRuleInfo, the rule version its plan points to on its
 * query date, using the plan's rule engine when it matches and the plan's own rule field
 * otherwise. fillRuleCalListByRe then turns each entry of that rule into a condition retrieval,
 * filters by type, and runs the condition match in one batch. The row's rule-calculation list ends
 * up holding only the passing entries. dateRangeMatch can then prune that list further against a
 * date-range condition evaluated on the roster shift of the query date. The rows are shared,
 * mutable state: every step reads what an earlier step set on them (file version, current file,
 * rule, calculation list).
 */
package kd.wtc.wtbs.business.web.billservice.rule;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class BillRuleService {

    private final static Log LOG = LogFactory.getLog(BillRuleService.class);

    /**
     * Shared instance taken from the application context when the class is loaded; getInstance
     * always returns this same object.
     */
    private final static BillRuleService INS = WTCAppContextHelper.getBean(BillRuleService.class);

    public static BillRuleService getInstance() {
        return INS;
    }

    /**
     * Runs the whole chain on the given rows in place: optional file refill, then rule resolution,
     * then condition filtering of the rule's calculation entries. The rule step is called with its
     * own refill switch off, so the file step runs at most once. Rows must already carry query
     * date, file business id, plan and bill data.
     */
    public void fillRuleCalByRetrieval(List<BillDutyDateRuleInfo> billDutyDateRuleInfos, PlanSceneEnum planSceneEnum, BillRuleField fieldKey, boolean needReFillQueryAttFile) {
        if (WTCCollections.isEmpty(billDutyDateRuleInfos)) {
            return;
        }
        // The rule field supplies every key used below (plan rule field, rule entity, entry,
        // condition JSON and type keys), so nothing can run without it.
        if (fieldKey == null) {
            throw new KDBizException(ResManager.loadKDString("BillRuleField不可为空。","BillRuleService_0",
                    "wtc-wtbs-business", new Object[0]));
        }
        String ruleInPlan = fieldKey.getRuleInPlan();
        String ruleEntityName = fieldKey.getRuleEntityName();
        if (needReFillQueryAttFile) {
            fillAttFile(billDutyDateRuleInfos);
        }
        fillRuleDy(billDutyDateRuleInfos, planSceneEnum, ruleInPlan, ruleEntityName, false);
        fillRuleCalListByRe(billDutyDateRuleInfos, fieldKey);
    }

    /**
     * Maps the bill's otapplytype to the entry key handed to the date-range match: "1" gives
     * sdentry and "0" gives scentry. Any other value is passed through unchanged, and a null bill
     * gives an empty string.
     */
    private String getEntryKey(DynamicObject dy) {
        String entryKey = "";
        if(dy == null) {
            return entryKey;
        }
        String otApplyType = dy.getString("otapplytype");
        if("1".equals(otApplyType)) {
            entryKey = "sdentry";
        } else if("0".equals(otApplyType)) {
            entryKey = "scentry";
        }else{
            entryKey = otApplyType;
        }
        return entryKey;
    }

    /**
     * Re-checks each row's current rule-calculation entries against their date-range condition and
     * drops the entries that fail. Only rows flagged for the check and holding a non-empty list
     * take part. Every entry becomes one DTO, and a running counter serves as its dimension key,
     * so the first entry checked gets "0", the next "1", and so on across all rows. Results come
     * back keyed by that string.
     */
    public void dateRangeMatch(List<BillDutyDateRuleInfo> billDutyDateRuleInfos) {

        // Shifts are loaded in one batch for every row, including rows that are skipped later.
        List<BillShiftParam> shiftParams = getShiftAndDutyShift(billDutyDateRuleInfos);
        // BillDutyDateRuleInfo中一行多个日期条件，当前method拆分为多次计算，这里传递一行多个计算条件进来使用
        List<Tuples.Tuple3<BillDutyDateRuleInfo, String, DynamicObject>> resTuples = new ArrayList<>();
        List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(billDutyDateRuleInfos.size());
        // 维度key
        int index = 0;
        for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
            List<DynamicObject> ruleCalList = billDutyDateRuleInfo.getRuleCalList();
            boolean isNotCheck = !billDutyDateRuleInfo.isCheckDateRange()
                || ruleCalList == null
                || ruleCalList.isEmpty();
            if (isNotCheck) {
                LOG.warn("规则计算列表为空，billDutyDateRuleInfo: {}", billDutyDateRuleInfo);
                continue;
            }
            DynamicObject billDy = billDutyDateRuleInfo.getBillDy();
            String entryKey = getEntryKey(billDy);
            for (DynamicObject calRuleDy : ruleCalList) {
                RuleConditionBillDateRangeDto dateRangeDto = new RuleConditionBillDateRangeDto();
                String calculnameCondition = calRuleDy.getString("daterangecondition");
                dateRangeDto.setCondition(calculnameCondition);
                dateRangeDto.setAccessDto(ConditionValidateService.getRuleConditionInfo(calculnameCondition));
                // The shift lookup depends only on the row, so every entry of one row gets the
                // same duty shift and interval.
                Tuples.Tuple2<DutyShift, Shift> dutyShiftAndShift = getDutyShiftAndShift(shiftParams, billDutyDateRuleInfo.getAttFileBoId(), billDutyDateRuleInfo.getQueryDate());
                if (dutyShiftAndShift == null) {
                    LOG.warn("没有获取到排班，billDutyDateRuleInfo.getAttFileBoId()：{}， billDutyDateRuleInfo.getQueryDate()：{}", billDutyDateRuleInfo.getAttFileBoId(), billDutyDateRuleInfo.getQueryDate());
                    // An entry with no roster is never added to the tuples, so it is neither
                    // checked nor removed and stays in the row's list.
                    continue;
                }
                TimeInterval timeInterval = getTimeInterval(dutyShiftAndShift.item1, dutyShiftAndShift.item2);
                dateRangeDto.setTimeInterval(timeInterval);
                dateRangeDto.setDutyDate(billDutyDateRuleInfo.getQueryDate());
                dateRangeDto.setBillDy(billDy);
                dateRangeDto.setEntryKey(entryKey);
                // The bill business type is always the OT value here, whatever kind of bill the
                // row holds.
                dateRangeDto.setBillBusType(UnifyBillEnum.OT.name());
                dateRangeDto.setAttFileV(billDutyDateRuleInfo.getAttFileVersionDy());
                dateRangeDto.setIndex(billDutyDateRuleInfo.getEntryIndex());
                String billEntrySeqKey = String.valueOf(index++);
                dateRangeDto.setDimensionKey(billEntrySeqKey);
                dateRangeDtos.add(dateRangeDto);
                resTuples.add(new Tuples.Tuple3<>(billDutyDateRuleInfo, billEntrySeqKey, calRuleDy));
            }
        }
        // Nothing to match, for example when no row is flagged; all lists stay as they are.
        if (WTCCollections.isEmpty(dateRangeDtos)) {
            return;
        }
        List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
        removeNoMatchRuleCal(billDutyDateRuleInfos, resTuples, ruleConditionRetrievals);
    }

    /**
     * Works by elimination. Tuples whose dimension key came back with a positive match are removed
     * from resTuples, and whatever is left counts as failed. An entry with no result at all, or a
     * null result, is therefore dropped as well. The caller's resTuples list is modified.
     */
    private void removeNoMatchRuleCal(List<BillDutyDateRuleInfo> billDutyDateRuleInfos, List<Tuples.Tuple3<BillDutyDateRuleInfo, String, DynamicObject>> resTuples, List<RuleConditionRetrieval> ruleConditionRetrievals) {
        // 匹配成功的计算删除掉
        Map<String, List<Tuples.Tuple3<BillDutyDateRuleInfo, String, DynamicObject>>> listMap = resTuples.stream().collect(Collectors.groupingBy(t -> t.item2));
        ruleConditionRetrievals.stream().filter(Objects::nonNull).filter(RuleConditionRetrieval::isMatchResult).forEach(ruleConditionRetrieval -> {
            if (WTCCollections.isNotEmpty(listMap.get(ruleConditionRetrieval.getDimensionKey()))) {
                resTuples.removeAll(listMap.get(ruleConditionRetrieval.getDimensionKey()));
            }
        });
        // 删除规则计算
        Map<BillDutyDateRuleInfo, List<Tuples.Tuple3<BillDutyDateRuleInfo, String, DynamicObject>>> noMatchMap = resTuples.stream().collect(Collectors.groupingBy(t -> t.item1));
        for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
            List<Tuples.Tuple3<BillDutyDateRuleInfo, String, DynamicObject>> fails = noMatchMap.get(billDutyDateRuleInfo);
            if (WTCCollections.isNotEmpty(fails)) {
                List<DynamicObject> noMatchRules = fails.stream().map(t -> t.item3).collect(Collectors.toList());
                // Removes the failed entry objects from the row's own list, so the row is changed
                // in place.
                billDutyDateRuleInfo.getRuleCalList().removeAll(noMatchRules);
            }
        }
    }

    /**
     * Builds one shift request per row, covering the single query date as both start and end.
     * BillShiftService then fills the shift data into these same objects, and they are returned
     * for lookup.
     */
    private List<BillShiftParam> getShiftAndDutyShift(List<BillDutyDateRuleInfo> billDutyDateRuleInfos) {
        // 构造参数
        List<BillShiftParam> shiftParams = Lists.newArrayListWithExpectedSize(10);
        for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
            shiftParams.add(new BillShiftParam(billDutyDateRuleInfo.getAttFileBoId(), billDutyDateRuleInfo.getQueryDate(), billDutyDateRuleInfo.getQueryDate()));
        }
        BillShiftService shiftService = new BillShiftService();
        shiftService.fillShiftInfo(shiftParams);
        return shiftParams;
    }

    /**
     * Linear search. It takes the first request with the same file business id whose duty shift
     * has a roster date on the same day as the query date. Because requests are per row, another
     * row of the same file may supply the match. Returns null when nothing matches.
     */
    private Tuples.Tuple2<DutyShift, Shift> getDutyShiftAndShift(List<BillShiftParam> shiftParams, long attFileBoId, Date queryDate) {
        for (BillShiftParam shiftParam : shiftParams) {
            if (shiftParam.getAttFileBoId() == attFileBoId) {
                for (Tuples.Tuple2<DutyShift, Shift> tuple2 : shiftParam.getDutyShiftAndShift()) {
                    if (WTCDateUtils.isSameDate(tuple2.item1.getRosterDate(), queryDate)) {
                        return tuple2;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects the duty shift's date attribute code, date type id, day-level roster date and id
     * into a TimeInterval. Each value stays null when its source is missing.
     */
    private TimeInterval getTimeInterval(DutyShift dutyShift, Shift shift) {
        TimeInterval interval = new TimeInterval();
        String dateAttribute = null;
        Long dateType = null;
        LocalDate localRosterDate = null;
        Long dutyShiftId = null;
        Date rosterDate = null;
        if (dutyShift != null) {
            dateAttribute = dutyShift.getDateAttribute() == null ? null : dutyShift.getDateAttribute().getCode();
            dateType = dutyShift.getDateTypeModel() == null ? null : dutyShift.getDateTypeModel().getId();
            rosterDate = dutyShift.getRosterDate();
            if (rosterDate != null) {
                // The roster date goes through LocalDate and back, so only its calendar day is
                // kept on the interval.
                localRosterDate = WTCDateUtils.toLocalDate(rosterDate);
            }
            dutyShiftId = dutyShift.getId();
        }
        interval.setDateAttribute(dateAttribute);
        interval.setDateType(dateType);
        interval.setRosterDate(WTCDateUtils.toDate(localRosterDate));
        interval.setRosterId(dutyShiftId);
        interval.setShiftSpec(shift);
        List<ShiftDetail> shiftDetailList = Collections.emptyList();
        if (shift != null) {
            shiftDetailList = shift.getShiftDetailList();
        }
        // 查询日期内的最小正常上班时间是多少？最大正常下班时间？给用户查询时间用
        if (!WTCCollections.isEmpty(shiftDetailList)) {
            ShiftDetail firstShiftDetail = shiftDetailList.get(0);
            ShiftDetail lastShiftDetail = shiftDetailList.get(shiftDetailList.size() - 1);
            // The first detail is given the roster date before its absolute start is read, because
            // the absolute time is computed against that check date.
            firstShiftDetail.setCheckDate(rosterDate);
            // The interval spans from the first detail's start to the last detail's end. With two
            // details, for example, it runs from the start of the first to the end of the second,
            // covering any gap between them.
            interval.setStartDate(firstShiftDetail.getAbsoluteShiftStartDate());
            interval.setEndDate(lastShiftDetail.getAbsoluteShiftEndDate());
        }
        return interval;
    }


    /**
     * Loads every version of every file in one call and splits them by the iscurrentversion flag.
     * The current version is stored per business id, and all other versions go into a per-id
     * history list. Each row then gets the history version valid on its query date plus the
     * current record.
     */
    private void fillAttFile(List<BillDutyDateRuleInfo> billDutyDateRuleInfos) {
        if (WTCCollections.isEmpty(billDutyDateRuleInfos)) {
            return;
        }
        // 按考勤档案批量获取所有版本，区分当前版本与历史版本
        Set<Long> attFileBoIds = billDutyDateRuleInfos.stream().map(BillDutyDateRuleInfo::getAttFileBoId).collect(Collectors.toSet());
        BillAttFileService attFileService = new BillAttFileService();
        Map<Long, List<DynamicObject>> attFileBoIdAndAttFileDys = attFileService.getAllAttFileVersion(attFileBoIds);
        Map<Long, List<DynamicObject>> attFileBoIdAndAttFileVersionDys = Maps.newHashMapWithExpectedSize(attFileBoIdAndAttFileDys.size());
        Map<Long, DynamicObject> attFileBoIdAndAttFileBoDys = Maps.newHashMapWithExpectedSize(attFileBoIdAndAttFileDys.size());
        for (Map.Entry<Long, List<DynamicObject>> attFileAndDy : attFileBoIdAndAttFileDys.entrySet()) {
            Long attFileBoId = attFileAndDy.getKey();
            // A list is created for every returned id, even one with no versions, so the later
            // lookup sees an empty list rather than null.
            List<DynamicObject> hisVersionList = attFileBoIdAndAttFileVersionDys.computeIfAbsent(attFileBoId, k -> new ArrayList<>());
            if (!WTCCollections.isEmpty(attFileAndDy.getValue())) {
                for (DynamicObject dynamicObject : attFileAndDy.getValue()) {
                    if (dynamicObject.getBoolean("iscurrentversion")) {
                        // If several versions carry the current flag, the last one read wins.
                        attFileBoIdAndAttFileBoDys.put(attFileBoId, dynamicObject);
                    } else {
                        hisVersionList.add(dynamicObject);
                    }
                }
            }
        }
        for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
            Date queryDate = billDutyDateRuleInfo.getQueryDate();
            long attFileBoId = billDutyDateRuleInfo.getAttFileBoId();
            List<DynamicObject> attFileVersions = attFileBoIdAndAttFileVersionDys.get(attFileBoId);
            // A row whose file has no non-current version is left untouched, so both its version
            // and its current record keep their previous values.
            if (WTCCollections.isEmpty(attFileVersions)) {
                continue;
            }
            BillAttFileService billAttFileService = new BillAttFileService();
            billDutyDateRuleInfo.setAttFileVersionDy(billAttFileService.getAttFileVersionByDate(attFileVersions, queryDate));
            billDutyDateRuleInfo.setCurrentAttFileBoDy(attFileBoIdAndAttFileBoDys.get(attFileBoId));
        }
    }

    /**
     * 按规则计算条件匹配，只保留匹配成功的规则计算
     * @param billDutyDateRuleInfos
     * @param ruleField
     */
    private void fillRuleCalListByRe(List<BillDutyDateRuleInfo> billDutyDateRuleInfos, BillRuleField ruleField) {
        // LinkedHashMap keeps the rows in input order, so retrievals are built in that order.
        Map<BillDutyDateRuleInfo, List<MatchRuleCal>> ruleCalIdAndMatchRuleCalMap = new LinkedHashMap<>(16);
        for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
            List<MatchRuleCal> matchRuleCal = getMatchRuleCal(
                billDutyDateRuleInfo,
                ruleField.getRuleCalEntryKeyName(),
                ruleField.getLimitJsonKeyName(),
                ruleField.getTypeKeyName());
            ruleCalIdAndMatchRuleCalMap.put(billDutyDateRuleInfo, matchRuleCal);
        }
        Set<Long> attPersonIds = new HashSet<>(16);
        Set<Long> assignmentIds = new HashSet<>(16);
        List<RuleConditionRetrieval> retrievalList = new ArrayList<>(10);
        Map<MatchRuleCal, RuleConditionRetrieval> matchResultMap = new HashMap<>(16);
        // 对每一行，循环计算
        for (Map.Entry<BillDutyDateRuleInfo, List<MatchRuleCal>> billDutyDateRuleInfoListEntry : ruleCalIdAndMatchRuleCalMap.entrySet()) {
            List<MatchRuleCal> matchRuleCals = billDutyDateRuleInfoListEntry.getValue();
            BillDutyDateRuleInfo billDutyDateRuleInfo = billDutyDateRuleInfoListEntry.getKey();
            if (matchRuleCals == null || matchRuleCals.isEmpty()) {
                continue;
            }
            for (MatchRuleCal matchRuleCal : matchRuleCals) {
                RuleConditionRetrieval billRetrieval = new RuleConditionRetrieval();
                // 规则计算列表上设置的条件
                AccessDto accessDto = (AccessDto) matchRuleCal.getAccessDto();
                if (accessDto != null && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
                    billRetrieval.setAccessDto(accessDto);
                } else {
                    // 如果计算条件为空，默认匹配通过
                    billRetrieval.setNeedExecuteMatch(false);
                }

                billRetrieval.setDimensionKey(matchRuleCal.getDimensionKey());

                // A row type id of null or 0 accepts every entry. Otherwise the entry's type id
                // must be equal. For example, row type 5 keeps entries of type 5 and refuses type
                // 7, and also refuses entries with no type, whose type id stays unset.
                boolean typeEquals = matchRuleCal.getNeedMatchTypeId() == null
                    || matchRuleCal.getNeedMatchTypeId() == 0
                    || HRObjectUtils.equals(matchRuleCal.getRuleCalTypeId(), matchRuleCal.getNeedMatchTypeId());

                if (!typeEquals) {
                    billRetrieval.setMatchResult(false);
                    billRetrieval.setNeedExecuteMatch(false);
                }
                // This flag is false for empty conditions and for type mismatches, so those
                // retrievals carry no bill or file data.
                if (billRetrieval.isNeedExecuteMatch()) {
                    billRetrieval.setBillDy(billDutyDateRuleInfo.getBillDy());
                    billRetrieval.setEntryKey(billDutyDateRuleInfo.getEntryKey());
                    billRetrieval.setIndex(billDutyDateRuleInfo.getEntryIndex());
                    DynamicObject attFileVersionDy = matchRuleCal.getAttFileVersionDy();
                    if (attFileVersionDy != null) {
                        setAttFilePersonInfo(attFileVersionDy, billRetrieval);
                    } else {
                        billRetrieval.setNeedExecuteMatch(false);
                        billRetrieval.setMatchResult(false);
                    }
                    // Must run after setAttFilePersonInfo, because it reads the employee and
                    // assignment ids set there.
                    collectQueryAgePersonIds(attPersonIds, billRetrieval, assignmentIds);
                    Date dutyDate = billDutyDateRuleInfo.getQueryDate();
                    billRetrieval.setOwnDate(dutyDate);
                    billRetrieval.setBillBusType(ruleField.getBillType());
                }
                // The map is keyed by the MatchRuleCal object, so each entry's result is read back
                // from its own retrieval after the batch match has updated it.
                matchResultMap.put(matchRuleCal, billRetrieval);
                retrievalList.add(billRetrieval);
            }
        }
        // The batch service is only called when at least one retrieval still needs evaluation.
        boolean needMatch = retrievalList.stream().anyMatch(RuleConditionRetrieval::isNeedExecuteMatch);
        if (needMatch) {
            matchRetrieval(billDutyDateRuleInfos, attPersonIds, retrievalList, assignmentIds);
        }

        Map<MatchRuleCal, Boolean> matchRuleCalBooleanMap = Maps.newHashMapWithExpectedSize(matchResultMap.size());
        for (Map.Entry<MatchRuleCal, RuleConditionRetrieval> entry : matchResultMap.entrySet()) {
            matchRuleCalBooleanMap.put(entry.getKey(), entry.getValue().isMatchResult());
        }

        // The row's list is replaced outright. A row with no candidate entries, for example with
        // no rule or no file version, gets an empty list rather than keeping its old one.
        for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
            List<MatchRuleCal> matchRuleCals = ruleCalIdAndMatchRuleCalMap.get(billDutyDateRuleInfo);
            if (CollectionUtils.isEmpty(matchRuleCals)) {
                billDutyDateRuleInfo.setRuleCalList(new ArrayList<>(0));
                continue;
            }
            // 筛选出匹配成功的
            List<DynamicObject> passRuleCalResult = new ArrayList<>(10);
            for (MatchRuleCal matchRuleCal : matchRuleCals) {
                Boolean isMatch = matchRuleCalBooleanMap.get(matchRuleCal);
                // A missing result or a false result both drop the entry.
                if (Boolean.TRUE.equals(isMatch)) {
                    passRuleCalResult.add(matchRuleCal.getMatchRuleCalDy());
                }
            }
            billDutyDateRuleInfo.setRuleCalList(passRuleCalResult);
        }
    }
    /**
     * Reloads the file versions of all rows in one query and swaps the reloaded object into each
     * retrieval. A version that cannot be found makes its retrieval fail without evaluation.
     * Afterwards the remaining retrievals are filled with standard data, which includes the
     * collected employee ids, and only then matched. The match writes its results into these same
     * retrieval objects, which the caller reads back.
     */
    private void matchRetrieval(List<BillDutyDateRuleInfo> billDutyDateRuleInfos, Set<Long> attPersonIds, List<RuleConditionRetrieval> retrievalList, Set<Long> assignmentIds) {
        // 补全考勤档案版本
        Set<Long> fileVidSet = billDutyDateRuleInfos.stream()
            .map(BillDutyDateRuleInfo::getAttFileVersionDy)
            .filter(Objects::nonNull)
            .map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // 批量获取
        Map<Long, DynamicObject> attFileDyMap = RuleConditionBillMatchService.getAttFileByIds(fileVidSet);
        for (RuleConditionRetrieval billRetrieval : retrievalList) {
            // Only retrievals queued for matching have a file version set; all others are passed
            // over here.
            if(billRetrieval.getAttFileV() == null) {
                continue;
            }
            long fileVid = billRetrieval.getAttFileV().getLong("id");
            DynamicObject fileVDy = attFileDyMap.get(fileVid);
            if (fileVDy == null) {
                billRetrieval.setNeedExecuteMatch(false);
                billRetrieval.setMatchResult(false);
                continue;
            }
            billRetrieval.setAttFileV(fileVDy);
        }
        List<RuleConditionRetrieval> matchList = retrievalList
            .stream()
            .filter(RuleConditionRetrieval::isNeedExecuteMatch).collect(Collectors.toList());
        if (!matchList.isEmpty()) {
            RuleConditionBillMatchService.fillStandardRetrieval(matchList, attPersonIds);
            RuleConditionBillMatchService.beginRetrievalMatch(matchList);
        }
    }


    /**
     * Copies the file version's id, business id, employee id and assignment id onto the retrieval,
     * together with the version object itself. Null arguments are ignored.
     */
    private void setAttFilePersonInfo(DynamicObject attFile, RuleConditionRetrieval retrieval) {
        if (attFile == null || retrieval == null) {
            return;
        }
        WTCDynamicObjectUtils.getBaseDataId(attFile, "employee");
        retrieval.setAttFileVId(attFile.getLong("id"));
        retrieval.setAttFileBoId(attFile.getLong("boid"));
        retrieval.setEmployeeId(attFile.getLong("employee.id"));
        retrieval.setDempempId(attFile.getLong("assignment.id"));
        retrieval.setAttFileV(attFile);
    }

    /**
     * 条件中含人员相关字段时，收集需要查询的员工和任职
     * @param attPersonIds 员工人员ID
     * @param billRetrieval
     * @param assignmentIds 任职ID
     */
    private void collectQueryAgePersonIds(Set<Long> attPersonIds, RuleConditionRetrieval billRetrieval, Set<Long> assignmentIds) {
        // Person and assignment ids are needed only for conditions on fields such as age, entry
        // date, regular date, job level or job grade. The test is a substring check on the
        // condition param, so any param containing one of these texts counts. A matching condition
        // adds both ids once, since sets ignore repeats.
        boolean needExecuteMatch = billRetrieval.isNeedExecuteMatch();
        // 当前dto已经收集对应的创建的json条件信息dto
        AccessDto accessDto = billRetrieval.getAccessDto();
        if (needExecuteMatch && accessDto != null && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
            for (ConditionDto conditionDto : accessDto.getConditionList()) {
                String param = conditionDto.getParam();
                if (HRStringUtils.isNotEmpty(param) && (param.contains("age") || param.contains("entrydate")
                    || param.contains("regulardate") || param.contains("joblevel") || param.contains("jobgrade"))) {
                    attPersonIds.add(billRetrieval.getEmployeeId());
                    assignmentIds.add(billRetrieval.getDempempId());
                }
            }
        }
    }

    /**
     * Returns one MatchRuleCal per entry of the row's rule, built from the entry's condition JSON
     * (parsed into an AccessDto), the row's file version and the row's type id. It returns an
     * empty list when the row has no file version or no resolved rule.
     */
    private List<MatchRuleCal> getMatchRuleCal(BillDutyDateRuleInfo billDutyDateRuleInfo, String ruleCalEntryKeyName, String limitJsonKeyName, String typeKeyName) {
        List<MatchRuleCal> result = new ArrayList<>(10);
        DynamicObject attFileVersion = billDutyDateRuleInfo.getAttFileVersionDy();
        if (attFileVersion == null) {
            return Collections.emptyList();
        }
        // 规则计算从方案对应的规则中读取
        DynamicObject matchRuleDy = billDutyDateRuleInfo.getRuleDy();
        if (matchRuleDy == null) {
            return Collections.emptyList();
        }
        DynamicObjectCollection entries = matchRuleDy.getDynamicObjectCollection(ruleCalEntryKeyName);
        for (DynamicObject entry : entries) {
            MatchRuleCal matchRuleCal = new MatchRuleCal();
            matchRuleCal.setAttFileVersionDy(attFileVersion);
            String calCulDes = entry.getString(limitJsonKeyName);
            matchRuleCal.setCalCulDes(calCulDes);

            matchRuleCal.setAccessDto(ConditionValidateService.getRuleConditionInfo(calCulDes));
            matchRuleCal.setMatchRuleCalDy(entry);
            matchRuleCal.setNeedMatchTypeId(billDutyDateRuleInfo.getTypeId());

            // With no type key configured, the entry's type id stays unset.
            if (HRStringUtils.isNotEmpty(typeKeyName)) {
                DynamicObject typeDy = entry.getDynamicObject(typeKeyName);
                if (typeDy != null) {
                    matchRuleCal.setRuleCalTypeId(typeDy.getLong("id"));
                }
            }
            result.add(matchRuleCal);
        }
        return result;
    }


    /**
     * Resolves the rule version for each row. Plans, file versions and query dates are first
     * gathered per current file business id and passed to the plan's rule engine in one call. Each
     * row's plan is then turned into a rule business id. All history rows of those rules across
     * the rows' query-date span are loaded once, and the version valid on each row's query date is
     * picked.
     */
    public void fillRuleDy(List<BillDutyDateRuleInfo> billDutyDateRuleInfos, PlanSceneEnum planSceneEnum, String ruleInPlan, String ruleEntityName, boolean needReFillQueryAttFile) {
        if (needReFillQueryAttFile) {
            fillAttFile(billDutyDateRuleInfos);
        }
        Map<Long, List<DynamicObject>> attFileBoIdAndVersionDy = new HashMap<>(16);
        Map<Long, List<DynamicObject>> attFileBoIdAndPlan = new HashMap<>(16);
        Map<Long, List<LocalDate>> attFileBoIdAndQueryDates = new HashMap<>(16);
        // 去重，同一人员信息一般都一样
        Set<String> planIds = new HashSet<>(16);
        Set<String> attFileVersionIds = new HashSet<>(16);
        Set<String> date = new HashSet<>(16);
        for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
            DynamicObject attFileBoDy = billDutyDateRuleInfo.getCurrentAttFileBoDy();
            // A row without a current file record contributes nothing to the engine input, but it
            // is still resolved below if it has a plan.
            if (attFileBoDy == null) {
                continue;
            }
            long attFileBoId = attFileBoDy.getLong("id");
            List<DynamicObject> plans =
                attFileBoIdAndPlan.computeIfAbsent(attFileBoId, af -> new ArrayList<>(10));
            List<DynamicObject> attFileVersionDys =
                attFileBoIdAndVersionDy.computeIfAbsent(attFileBoId, af -> new ArrayList<>(10));
            List<LocalDate> queryDates =
                attFileBoIdAndQueryDates.computeIfAbsent(attFileBoId, af -> new ArrayList<>(10));

            DynamicObject attFileVersionDy = billDutyDateRuleInfo.getAttFileVersionDy();
            if (attFileVersionDy != null) {
                boolean addSuccess = attFileVersionIds.add(attFileBoId + "_" + attFileVersionDy.getLong("id"));
                if (addSuccess) {
                    attFileVersionDys.add(attFileVersionDy);
                }
            }

            DynamicObject planDy = billDutyDateRuleInfo.getPlanDy();
            if (planDy != null) {
                boolean addSuccess = planIds.add(attFileBoId + "_" + planDy.getLong("id"));
                if (addSuccess) {
                    plans.add(planDy);
                }
            }
            if (billDutyDateRuleInfo.getQueryDate() != null) {
                boolean addSuccess = date.add(attFileBoId + "_" + billDutyDateRuleInfo.getQueryDate().getTime());
                if (addSuccess) {
                    queryDates.add(WTCDateUtils.toLocalDate(billDutyDateRuleInfo.getQueryDate()));
                }
            }
        }
        // 获取方案中规则引擎的匹配结果
        List<PlanRuleEngineOutParam> ruleEngine = getRuleEngine(attFileBoIdAndPlan, attFileBoIdAndVersionDy, attFileBoIdAndQueryDates, planSceneEnum);
        List<Long> planRuleBoIds = new ArrayList<>(10);
        Map<BillDutyDateRuleInfo, Long> paramAndRuleBoIdMap = new HashMap<>(16);
        for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
            DynamicObject planDy = billDutyDateRuleInfo.getPlanDy();
            if(planDy == null){
                continue;
            }
            Long ruleBoId = getRuleBoIdByPlanDy(billDutyDateRuleInfo.getPlanDy(), WTCDateUtils.toLocalDate(billDutyDateRuleInfo.getQueryDate()), billDutyDateRuleInfo.getAttFileVersionDy(), ruleInPlan, ruleEngine);
            // Both null and 0 mean that no rule was found. Such a row keeps whatever rule it had
            // before.
            if(ruleBoId == null || ruleBoId == 0L){
                continue;
            }
            planRuleBoIds.add(ruleBoId);
            paramAndRuleBoIdMap.put(billDutyDateRuleInfo, ruleBoId);
        }
        Tuples.Tuple2<Date, Date> minAndMax = minAndMax(billDutyDateRuleInfos);
        // 只需要对应规则获取一次即可
        DynamicObject[] rules = UnifyBillCommonHelper.getAllSeqHisDys(ruleEntityName, minAndMax.item1, minAndMax.item2, Sets.newHashSet(planRuleBoIds));
        Map<Long, List<DynamicObject>> ruleIdAndDy = Arrays.stream(rules).collect(Collectors.groupingBy(r -> r.getLong("boid")));
        for(Map.Entry<BillDutyDateRuleInfo, Long> infoAndRuleBoId : paramAndRuleBoIdMap.entrySet()){
            Long ruleBoId = infoAndRuleBoId.getValue();
            BillDutyDateRuleInfo ruleInfo = infoAndRuleBoId.getKey();
            List<DynamicObject> ruleDys = ruleIdAndDy.get(ruleBoId);
            // A rule whose history rows were not returned is looked up in an empty list, and the
            // outcome is left to getSeqHisDyByDate.
            ruleDys = ruleDys == null ? Collections.emptyList() : ruleDys;
            DynamicObject ruleSeqHisDyByDate = UnifyBillCommonHelper.getSeqHisDyByDate(ruleBoId, ruleInfo.getQueryDate(), ruleDys);
            ruleInfo.setRuleDy(ruleSeqHisDyByDate);
        }
    }

    /**
     * 获取最大最小日期
     *
     * @param billDutyDateRuleInfos
     * @return
     */
    public Tuples.Tuple2<Date, Date> minAndMax(List<BillDutyDateRuleInfo> billDutyDateRuleInfos) {
        // The running values start inverted: min at the latest possible day and max at the
        // earliest. The first real date therefore replaces both. With an empty list or only null
        // dates, the result stays inverted, with min after max. For dates on day 5 and day 2, min
        // ends as day 2 and max as day 5.
        Date min = WTCDateUtils.getDayStart(WTCDateUtils.getMaxEndDate());
        Date max = WTCDateUtils.getDayStart(WTCDateUtils.getMinEndDate());
        for (BillDutyDateRuleInfo ruleInfo : billDutyDateRuleInfos) {
            Date queryDate = ruleInfo.getQueryDate();
            if (queryDate == null) {
                continue;
            }
            if (queryDate.before(min)) {
                min = queryDate;
            }
            if (queryDate.after(max)) {
                max = queryDate;
            }
        }
        return new Tuples.Tuple2<>(min, max);
    }

    /**
     * 根据配置方案找出对应的规则
     *
     * @param plan
     * @param queryDate
     * @param matchEngineAttFileDy
     * @param ruleEntityName
     * @param planRuleEngineOutParams
     * @return
     */
    private static Long getRuleBoIdByPlanDy(DynamicObject plan, LocalDate queryDate, DynamicObject matchEngineAttFileDy,
                                            String ruleEntityName, List<PlanRuleEngineOutParam> planRuleEngineOutParams) {
        if (plan == null) {
            return 0L;
        }

        // The first value of the result says whether the engine path applies to this plan; the
        // second lists the rule ids it yielded.
        Tuple<Boolean, List<Long>> resultAndRuleBoIdSet = BillPlanService.getInstance().matchEngineRuleBoId(plan, queryDate, matchEngineAttFileDy, planRuleEngineOutParams);

        if (resultAndRuleBoIdSet.item1){
            List<Long> ruleBoIds = resultAndRuleBoIdSet.item2;
            if (CollectionUtils.isEmpty(ruleBoIds)) {
                return 0L;
            }
            // Repeats of one id are allowed, so [7, 7] yields 7, but [7, 9] throws.
            if (ruleBoIds.stream().distinct().count() > 1) {
                throw new KDBizException(ResManager.loadKDString("方案中的规则引擎仅可配置一条规则。","UnifyBillCommonHelper_0",
                    "wtc-wtbs-business", new Object[0]));
            }
            return ruleBoIds.get(0);
        } else {
            // When the engine path does not apply, the rule id is read from the plan's own field.
            // The caller passes the plan's rule field key here, not the rule entity name.
            return plan.getLong(ruleEntityName + "." + "id");
        }
    }

    private List<PlanRuleEngineOutParam> getRuleEngine(Map<Long, List<DynamicObject>> attFileBoIdAndPlanDyMap,
                                                       Map<Long, List<DynamicObject>> attFileBoIdAndVersionDy,
                                                       Map<Long, List<LocalDate>> queryDates, PlanSceneEnum planSceneEnum) {
        BillPlanService service = new BillPlanService();
       // Delegates to a fresh BillPlanService. The result list is what getRuleBoIdByPlanDy
       // searches for each row.
       return service.getRuleDyInEngine(attFileBoIdAndPlanDyMap, attFileBoIdAndVersionDy, queryDates, planSceneEnum);
    }
}
