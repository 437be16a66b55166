/*
 * Resolves the base-set record for every duty date of the bills in the shared bill info context.
 * It then prepares the batched condition checks that later stages read from that context.
 * matchProcess first gathers the base-set ids referenced by each duty date's matched rule entry
 * and by all of its rule-calculation rules. It loads every history version of those ids across the
 * context's minimum-to-maximum date window in one query. It then stores the version valid on each
 * duty date on that duty info, and one chosen base set on each entry. For VA and TP bills it
 * builds date-range DTOs, runs one batch date-range match and stores the outcome by dimension key;
 * for VA it also runs a batch person-info retrieval and records illegal parameter values. Both
 * getResult overloads read the base sets that matchProcess stored on the duty infos, so they
 * depend on it having run first.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBaseSetEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * <p> 基础设置单据处理
 */
public class UnifyARCBaseSetService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {
    private static final Log LOG = LogFactory.getLog(UnifyARCBaseSetService.class);
    public UnifyARCBaseSetService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        // Start time for the single cost log line at the end, which covers the whole id
        // collection, the load and the match.
        long costStart = System.currentTimeMillis();
        // 1. 获取全部基础设置数据
        Set<Long> boIds = Sets.newHashSetWithExpectedSize(16);
        // Ids from all bills go into one set first, so duplicates collapse and the history
        // versions are fetched in a single query rather than once per bill.
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            // 获取基础设置ID
            getBaseSetBoIdsByRule(boIds, billServiceResult);
        }
        UnifyBaseSetEnum baseSetEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum()
                .getUnifyRuleCalEntryEnum().getBaseSetEnum();
        // The date window spans the earliest to latest dates of all bills in the context, so the
        // version for any duty date of any bill is among the loaded records.
        DynamicObject[] allSetDys = UnifyBillCommonHelper.getAllSeqHisDys(baseSetEnum.getEntityNumber(),
                getBillInfoContext().getUnifyBillCommonInfo().getMinDate(), getBillInfoContext().getUnifyBillCommonInfo().getMaxDate(), boIds);
        //匹配基础设置
        matchToBillBaseByBaseSetList(allSetDys);
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyARCBaseSetService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd, (costEnd - costStart));
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchBaseSetInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime,
                needMatchTypeId, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            // Three-argument collect: the supplier and accumulator build the LinkedHashMap, and
            // the putAll combiner only comes into play for a parallel stream.
            return matchResult.stream().collect(LinkedHashMap::new, (m1, v1) -> {
                m1.put(v1.getDutyDate(), v1.getMatchBaseSet());
            }, HashMap::putAll);
        }
        return Collections.emptyMap();
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            return matchResult.stream().collect(LinkedHashMap::new, (m1, v1) -> {
                m1.put(v1.getDutyDate(), v1.getMatchBaseSet());
            }, HashMap::putAll);
        }
        return Collections.emptyMap();
    }

    /**
     * Adds to the caller's set the base-set id of the matched rule entry (when there is one) and
     * of every rule in the duty info's full rule-calculation list. Ids are added unfiltered, and
     * the set removes repeats.
     */
    private void getBaseSetBoIdsByRule(Set<Long> boIds, UnifyBillResult billServiceResult) {
        UnifyRuleCalEntryEnum ruleCalEntryEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum()
                .getUnifyRuleCalEntryEnum();
        for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
            for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
                DynamicObject ruleDy = dutyInfo.getMatchRuleCalDy();
                if (ruleDy != null) {
                    boIds.add(WTCDynamicObjectUtils.getBaseDataId(ruleDy, ruleCalEntryEnum.getBaseSet()));
                }
                // The full rule list is always included, not just when pre-holiday checking is on,
                // so collectAllBaseSetInfo can later find its versions among the loaded records.
                dutyInfo.getAllRuleCalRuleDys()
                        .forEach(item -> boIds.add(WTCDynamicObjectUtils.getBaseDataId(item, ruleCalEntryEnum.getBaseSet())));
            }
        }
    }

    private void matchToBillBaseByBaseSetList(DynamicObject[] allBaseSetArr) {
        // 获取日期条件dto列表
        List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(1);
        UnifyBillEnum unifyBillEnum = getOperator().getUnifyBillEnum();
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            DynamicObject billDy = billServiceResult.getBillDy();
            for (UnifyBillEntryResult entryResult : billServiceResult.getEntryResultList()) {
                // 设置基础设置及所有基础设置对象
                setBaseSetToDutyInfo(allBaseSetArr, entryResult);
                if (UnifyBillEnum.VA != unifyBillEnum && UnifyBillEnum.TP != unifyBillEnum) {
                    // 只有 VA 与 TP 需要日期范围取数
                    continue;
                }
                // Entries with no chosen base set add no date-range DTOs, and are later skipped
                // for person retrieval too.
                DynamicObject matchBaseSet = entryResult.getMatchedBaseSet();
                if (matchBaseSet == null) {
                    continue;
                }
                // The date-range condition is parsed once per entry, and that AccessDto is shared
                // by every DTO built for the entry.
                String condition = matchBaseSet.getString("daterangecondition");
                AccessDto dateRangeAccessDto = ConditionValidateService.getRuleConditionInfo(condition);
                //判断开始日期或结束日期
                UnifyBillExpandInfo billExpandInfo = entryResult.getExpandInfo();
                String startMethod = billExpandInfo.getStartMethod();
                // 自定义：按日期逐天参与命中
                if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod)) {
                    List<Tuple<DutyShift, Shift>> dutyShiftRange = entryResult.getDutyShiftRange();
                    // Lookup table from roster date to duty shift and shift; when two tuples share
                    // a roster date, the first is kept. The loop looks days up by Date equality
                    // with day-start values, so a roster date is found only when it equals that
                    // day-start instant.
                    Map<Date, Tuple<DutyShift, Shift>> dutyShiftRangeMap = dutyShiftRange.stream()
                            .collect(Collectors.toMap(tuple -> tuple.item1.getRosterDate(), tuple -> tuple, (tuple1, tuple2) -> tuple1));
                    // Walks one day either side of the query window: a query from day 5 to day 7
                    // visits days 4 through 8. Each visited day that has a roster yields one DTO.
                    Date startDate = WTCDateUtils.getDayStart(WTCDateUtils.addDays(entryResult.getDutyDateQueryStartTime(), -1));
                    Date endDate = WTCDateUtils.getDayStart(WTCDateUtils.addDays(entryResult.getDutyDateQueryEndTime(), 1));
                    // Checked after building the lookup table, so an entry without duty infos
                    // produces no DTOs at all.
                    if (WTCCollections.isEmpty(entryResult.getDutyInfos())) {
                        continue;
                    }
                    // 每个备份版本信息是一个，只有第一个即可
                    UnifyBillDutyInfoResult dutyInfo = entryResult.getDutyInfos().get(0);
                    // 为考勤范围内的日期都生成一条日期范围dto 用于日期范围取数，其中第一天，最后一天特殊处理
                    for (Date formatDutyDate = startDate; !formatDutyDate.after(endDate); formatDutyDate = WTCDateUtils.addDays(formatDutyDate, 1)) {
                        Tuple<DutyShift, Shift> shiftTuple = dutyShiftRangeMap.get(formatDutyDate);
                        if (shiftTuple == null) {
                            continue;
                        }
                        DutyShift dutyShift = shiftTuple.item1;
                        Shift shift = shiftTuple.item2;
                        RuleConditionBillDateRangeDto dateRangeDto = createDateRangeDto(condition, dateRangeAccessDto,
                                dutyShift, shift, formatDutyDate, billDy, entryResult, dutyInfo.getAttFileVersion());
                        dateRangeDtos.add(dateRangeDto);
                    }
                } else {
                    // Outside the custom mode the DTOs come straight from the duty infos. For VA,
                    // two extra DTOs are added for the day before the first duty date and the day
                    // after the last one. They reuse the shifts of those first and last duty
                    // infos.
                    List<UnifyBillDutyInfoResult> dutyInfos = entryResult.getDutyInfos();
                    if (WTCCollections.isNotEmpty(dutyInfos)
                            && UnifyBillEnum.VA == unifyBillEnum) {
                        // 记录第一个排班的前一天，和最后一个排班的的后一天
                        UnifyBillDutyInfoResult firstDutyInfoResult = dutyInfos.get(0);
                        Date firstDutyDate = firstDutyInfoResult.getDutyDate();
                        Date preFirstDutyDate = WTCDateUtils.addDays(firstDutyDate, -1);
                        UnifyBillDutyInfoResult lastDutyInfoResult = dutyInfos.get(dutyInfos.size() - 1);
                        Date lastDutyDate = lastDutyInfoResult.getDutyDate();
                        Date nextLastDutyDate = WTCDateUtils.addDays(lastDutyDate, 1);

                        // Example with duty dates 10 to 12 on a VA bill: DTOs are built for day 9
                        // (day 10's shift), days 10, 11 and 12, and day 13 (day 12's shift). With
                        // one duty date, the first and last are the same duty info, giving the day
                        // before, the day itself and the day after.
                        RuleConditionBillDateRangeDto firstDateRangeDto = createDateRangeDto(condition, dateRangeAccessDto,
                                firstDutyInfoResult.getDutyShift(), firstDutyInfoResult.getShift(), preFirstDutyDate, billDy,
                                entryResult, firstDutyInfoResult.getAttFileVersion());
                        dateRangeDtos.add(firstDateRangeDto);
                        RuleConditionBillDateRangeDto lastDateRangeDto = createDateRangeDto(condition, dateRangeAccessDto,
                                lastDutyInfoResult.getDutyShift(), lastDutyInfoResult.getShift(), nextLastDutyDate, billDy, entryResult
                                , lastDutyInfoResult.getAttFileVersion());
                        dateRangeDtos.add(lastDateRangeDto);
                    }
                    // TP bills reach only this loop, so they get exactly one DTO per duty date
                    // with no neighbour days.
                    for (UnifyBillDutyInfoResult dutyInfo : dutyInfos) {
                        RuleConditionBillDateRangeDto dateRangeDto = createDateRangeDto(condition, dateRangeAccessDto,
                                dutyInfo.getDutyShift(), dutyInfo.getShift(), dutyInfo.getDutyDate(), billDy, entryResult, dutyInfo.getAttFileVersion());
                        dateRangeDtos.add(dateRangeDto);
                    }
                }
            }
        }
        // 批量日期范围取数
        if (UnifyBillEnum.VA == unifyBillEnum
                || UnifyBillEnum.TP == unifyBillEnum) {
            // One batch match for all collected DTOs. When several results share a dimension key,
            // the first result wins in the map.
            List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
            Map<String, Boolean> retrievalDateRangeResult = ruleConditionRetrievals.stream()
                    .collect(Collectors.toMap(RuleConditionRetrieval::getDimensionKey, RuleConditionRetrieval::isMatchResult,
                            (o1, o2) -> o1));
            // Stored as a dimension-key-to-boolean map; the key built in createDateRangeDto
            // includes the duty date, so each entry day has its own result.
            getBillInfoContext().setBillRetrievalResult(retrievalDateRangeResult);

            // 人员信息取数只针对 VA
            if (UnifyBillEnum.VA == unifyBillEnum) {
                // 批量人员信息取数
                List<RuleConditionRetrieval> personConditions = WTCCollections.modifiableList();
                // A second pass over the same bills, after every entry's base set has been set in
                // the first pass.
                for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
                    DynamicObject billDy = billServiceResult.getBillDy();
                    for (UnifyBillEntryResult entryResult : billServiceResult.getEntryResultList()) {
                        // Date used for person data: the query start by default, the query end
                        // when the operator uses the start-or-end setting. In custom mode it is
                        // the first duty date, which overrides both.
                        Date dutyDate = entryResult.getDutyDateQueryStartTime();
                        if (getOperator().isUseStartOrEnd()) {
                            dutyDate = entryResult.getDutyDateQueryEndTime();
                        }
                        UnifyBillExpandInfo billExpandInfo = entryResult.getExpandInfo();
                        String startMethod = billExpandInfo.getStartMethod();
                        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod)) {
                            if (WTCCollections.isEmpty(entryResult.getDutyInfos())) {
                                continue;
                            }
                            UnifyBillDutyInfoResult dutyInfo = entryResult.getDutyInfos().get(0);
                            dutyDate = dutyInfo.getDutyDate();
                        }
                        List<UnifyBillDutyInfoResult> dutyInfos = entryResult.getDutyInfos();
                        if (WTCCollections.isEmpty(dutyInfos)) {
                            continue;
                        }
                        // The attendance-file version comes from the first duty info, whatever
                        // date was chosen above.
                        UnifyBillDutyInfoResult unifyBillDutyInfoResult = dutyInfos.get(0);
                        DynamicObject matchBaseSet = entryResult.getMatchedBaseSet();
                        if (matchBaseSet == null) {
                            continue;
                        }
                        // Returns null when the base set does not ask for a person-info check, and
                        // such entries are left out.
                        RuleConditionRetrieval ruleConditionRetrieval = personInfoRetrievalCondition(matchBaseSet,
                                billDy, entryResult, unifyBillDutyInfoResult.getAttFileVersion(), dutyDate);
                        if (ruleConditionRetrieval != null) {
                            personConditions.add(ruleConditionRetrieval);
                        }
                    }
                }
                if (WTCCollections.isNotEmpty(personConditions)) {
                    // The parameter values are read back from the same condition objects right
                    // after this call, so the match must run before the map is built.
                    RuleConditionBillMatchService.beginRetrievalMatch(personConditions);
                    // Keyed by bill, entry and index without a date, so there is one person result
                    // per entry; a repeated key keeps the first.
                    Map<String, Map<String, Object>> personRetrievalRes = personConditions.stream()
                            .collect(Collectors.toMap(RuleConditionRetrieval::getDimensionKey, RuleConditionRetrieval::getParamValueMap,
                                    (o1, o2) -> o1));
                    getBillInfoContext().setPersonInfoRetrievalResult(personRetrievalRes);
                    // 能正常取数但是值不合法的直接记录
                    Map<String, Map<String, Object>> personRetrievalIllegalRes = Maps.newHashMap();
                    for (RuleConditionRetrieval personCondition : personConditions) {
                        Map<String, Object> paramValueMap = personCondition.getParamValueMap();
                        AccessDto accessDto = personCondition.getAccessDto();
                        if (WTCCollections.isNotEmpty(accessDto.getConditionList())) {
                            for (ConditionDto conditionDto : accessDto.getConditionList()) {
                                String param = conditionDto.getParam();
                                String valueDataType = conditionDto.getValueDataType();
                                Object paramValue = paramValueMap.get(param);
                                // A parameter counts as illegal when its value is null or prints
                                // as empty, or when its data type is dynamicObject and its value
                                // is a Number equal to 0. For example, 0L on a dynamicObject
                                // parameter is recorded, "" on any parameter is recorded, and 5L
                                // is skipped.
                                if (paramValue != null && !StringUtils.isEmpty(paramValue.toString())) {
                                    if (!"dynamicObject".equals(valueDataType)
                                            || !(paramValue instanceof Number)
                                            || ((Number)paramValue).longValue() != 0) {
                                        continue;
                                    }
                                }
                                // Illegal values are grouped per dimension key and then per
                                // parameter name; a null value is stored as null under its
                                // parameter.
                                Map<String, Object> illegalParamValueMap = personRetrievalIllegalRes
                                        .computeIfAbsent(personCondition.getDimensionKey(), mp -> Maps.newHashMap());
                                illegalParamValueMap.put(param, paramValue);
                            }
                        }
                    }
                    // Only set when at least one person condition exists; otherwise the context's
                    // illegal result is not touched.
                    getBillInfoContext().setIllegalPersonInfoRetrievalResult(personRetrievalIllegalRes);
                }
            }
        }
    }

    /**
     * Assigns each duty info the base-set version found by its rule's base-set id and its duty
     * date, then stores one chosen base set on the entry. Without the start-or-end setting the
     * last assigned duty day wins; with it only the first duty info (index 0) can supply the
     * value. Example with three days where day 2 has no rule: without the setting the entry gets
     * day 3's base set, with it day 1's. If index 0 has no rule or a 0 id, the entry's base set
     * stays null under the setting.
     */
    private void setBaseSetToDutyInfo(DynamicObject[] allBaseSetArr, UnifyBillEntryResult entryResult) {
        UnifyRuleCalEntryEnum ruleCalEntryEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum()
                .getUnifyRuleCalEntryEnum();
        // 启用开始/结束参数时只取第一天的基础设置，否则取最后匹配到的
        boolean checkStartOrEnd = getOperator().isUseStartOrEnd();
        DynamicObject matchedBaseSet = null;
        List<DynamicObject> allBaseSetList = Lists.newArrayList(allBaseSetArr);
        boolean checkPreHoliday = getBillInfoContext().isCheckPreHoliday();
        for (int index = 0; index < entryResult.getDutyInfos().size(); index++) {
            UnifyBillDutyInfoResult dutyInfo = entryResult.getDutyInfos().get(index);
            DynamicObject ruleEntryDy = dutyInfo.getMatchRuleCalDy();
            if (ruleEntryDy == null) {
                continue;
            }
            long typeIdFromRule = WTCDynamicObjectUtils.getBaseDataId(ruleEntryDy, ruleCalEntryEnum.getBaseSet());
            Date queryDate = dutyInfo.getDutyDate();
            // A 0 id means the rule entry carries no base set; that duty info is left unassigned.
            if (typeIdFromRule == 0) {
                continue;
            }
            // Looks the id and duty date up among the versions loaded in matchProcess, with no
            // further query.
            DynamicObject baseSet = UnifyBillCommonHelper.getSeqHisDyByDate(typeIdFromRule, queryDate, allBaseSetList);
            dutyInfo.setMatchBaseSet(baseSet);
            if (!checkStartOrEnd || index == 0) {
                matchedBaseSet = baseSet;
            }
            // 收集所有规则对应的基础设置
            if (checkPreHoliday) {
                collectAllBaseSetInfo(dutyInfo, ruleCalEntryEnum, allBaseSetList);
            }
        }
        entryResult.setMatchedBaseSet(matchedBaseSet);
    }

    /**
     * Appends to the duty info's list one base set per rule in its full rule list, each looked up
     * by the rule's base-set id and the duty date. Rules with a 0 id are skipped, and the list
     * follows the order of the rule list. Each call appends again; it is called once per duty info
     * per entry.
     */
    private void collectAllBaseSetInfo(UnifyBillDutyInfoResult dutyInfo, UnifyRuleCalEntryEnum ruleCalEntryEnum,
            List<DynamicObject> allBaseSets) {
        List<DynamicObject> allRuleCalRuleDys = dutyInfo.getAllRuleCalRuleDys();
        for (DynamicObject ruleCalRuleDy : allRuleCalRuleDys) {
            long typeIdFromRule = WTCDynamicObjectUtils.getBaseDataId(ruleCalRuleDy, ruleCalEntryEnum.getBaseSet());
            Date queryDate = dutyInfo.getDutyDate();
            if (typeIdFromRule == 0) {
                continue;
            }
            DynamicObject baseSet = UnifyBillCommonHelper.getSeqHisDyByDate(typeIdFromRule, queryDate, allBaseSets);
            dutyInfo.getAllBaseSetDys().add(baseSet);
        }
    }

    /**
     * Builds one date-range DTO for a single entry day. The entry key is always "entryentity". The
     * dimension key is built from the bill id, that entry key, the entry index and the given date,
     * which is what the retrieval result map in matchToBillBaseByBaseSetList is keyed by. The bill
     * must carry an "id".
     */
    private RuleConditionBillDateRangeDto createDateRangeDto(String condition, AccessDto conditionAccessDto, DutyShift dutyShift,
                                                             Shift shift, Date dutyDate, DynamicObject billDy, UnifyBillEntryResult entryResult,
                                                             DynamicObject attFileV) {
        RuleConditionBillDateRangeDto dateRangeDto = new RuleConditionBillDateRangeDto();
        dateRangeDto.setCondition(condition);
        dateRangeDto.setAccessDto(conditionAccessDto);
        TimeInterval timeInterval = getTimeInterval(dutyShift, shift);
        dateRangeDto.setTimeInterval(timeInterval);
        dateRangeDto.setDutyDate(dutyDate);
        dateRangeDto.setBillDy(billDy);
        dateRangeDto.setEntryKey("entryentity");
        dateRangeDto.setIndex(entryResult.getEntryIndex());
        String billEntrySeqKey = RuleConditionCommonService.getBillEntrySeqKey(billDy.getLong("id"), "entryentity", entryResult.getEntryIndex(), dutyDate);
        dateRangeDto.setDimensionKey(billEntrySeqKey);
        dateRangeDto.setAttFileV(attFileV);
        return dateRangeDto;
    }

    /**
     * Builds the time interval from the duty shift and the shift, accepting nulls: a null duty
     * shift leaves the attribute, type, roster date and roster id null. The start and end dates
     * are set only when the shift has at least one detail.
     */
    private static TimeInterval getTimeInterval(DutyShift dutyShift, Shift shift) {
        TimeInterval interval = new TimeInterval();
        String dateAttribute = null;
        Long dateType = null;
        LocalDate localRosterDate = null;
        Long dutyShiftId = null;
        Date rosterDate = null;
        if (dutyShift != null) {
            dateAttribute = dutyShift.getDateAttribute() == null ?
                    null : dutyShift.getDateAttribute().getCode();
            dateType = dutyShift.getDateTypeModel() == null ?
                    null : dutyShift.getDateTypeModel().getId();
            rosterDate = dutyShift.getRosterDate();
            if (rosterDate != null) {
                localRosterDate = WTCDateUtils.toLocalDate(rosterDate);
            }
            dutyShiftId = dutyShift.getId();
        }
        interval.setDateAttribute(dateAttribute);
        interval.setDateType(dateType);
        // The roster date passes through LocalDate, so only its calendar day is kept in the
        // interval.
        interval.setRosterDate(WTCDateUtils.toDate(localRosterDate));
        interval.setRosterId(dutyShiftId);
        interval.setShiftSpec(shift);
        List<ShiftDetail> shiftDetailList = Collections.emptyList();
        if (shift != null) {
            shiftDetailList = shift.getShiftDetailList();
        }
        if (!CollectionUtils.isEmpty(shiftDetailList)) {
            ShiftDetail firstShiftDetail = shiftDetailList.get(0);
            ShiftDetail lastShiftDetail = shiftDetailList.get(shiftDetailList.size() - 1);
            // The first detail's check date is set to the roster date before its absolute start is
            // read; this changes the shared ShiftDetail object itself. The end comes from the last
            // detail, whose check date is not set here.
            firstShiftDetail.setCheckDate(rosterDate);
            interval.setStartDate(firstShiftDetail.getAbsoluteShiftStartDate());
            interval.setEndDate(lastShiftDetail.getAbsoluteShiftEndDate());
        }
        return interval;
    }

    /**
     * Returns a person-info retrieval condition only when the base set's "ischeckpersoninfo" flag
     * is true, and null otherwise. The AccessDto is built from the "personinfo" condition and the
     * "personcondition" expression.
     */
    private RuleConditionRetrieval personInfoRetrievalCondition(DynamicObject matchBaseSet, DynamicObject billDy,
                                                                UnifyBillEntryResult entryResult, DynamicObject attFileV, Date dutyDate) {
        boolean checkPersonInfo = matchBaseSet.getBoolean("ischeckpersoninfo");
        if (checkPersonInfo) {
            String condition = matchBaseSet.getString("personinfo");
            String conditionExp = matchBaseSet.getString("personcondition");
            AccessDto accessDto = new BillPersonInfoRetrievalUtil().createAccessDto(condition, conditionExp);
            RuleConditionRetrieval conditionDto = new RuleConditionRetrieval();
            conditionDto.setAccessDto(accessDto);
            // Falls back to today's date when no date was found for the entry.
            if (dutyDate == null) {
                dutyDate = WTCDateUtils.toDate(LocalDate.now());
            }
            conditionDto.setOwnDate(dutyDate);
            conditionDto.setBillDy(billDy);
            conditionDto.setEntryKey("entryentity");
            conditionDto.setIndex(entryResult.getEntryIndex());
            // Unlike the date-range key, this key has no date, so it identifies the entry as a
            // whole.
            String billEntrySeqKey = RuleConditionCommonService.getBillEntrySeqKey(billDy.getLong("id"), "entryentity", entryResult.getEntryIndex());
            conditionDto.setDimensionKey(billEntrySeqKey);
            // attFileV must be non-null here; its id, boid, employee and assignment ids are copied
            // onto the condition.
            conditionDto.setAttFileVId(attFileV.getLong("id"));
            conditionDto.setAttFileBoId(attFileV.getLong("boid"));
            conditionDto.setEmployeeId(attFileV.getLong("employee.id"));
            conditionDto.setDempempId(attFileV.getLong("assignment.id"));
            conditionDto.setAttFileV(attFileV);
            return conditionDto;
        }
        return null;
    }
}
