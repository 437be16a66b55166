/*
 * Matches attendance bill data against rule conditions. Each bill entry, duty date or overtime
 * span becomes a RuleConditionRetrieval, and the whole batch goes to a matcher bean in one call.
 * Three public entry points cover month-limit rules, time-range rules and type rules without a
 * business date. Each one builds retrievals, attaches attendance file data and value getters, then
 * calls beginRetrievalMatch. Database lookups (date type patterns, attendance files, person
 * properties for age) are gathered into sets first and run once per batch, and every retrieval
 * built afterwards shares the results. Retrievals that cannot or need not be matched stay in the
 * returned list with needExecuteMatch false.
 */
package kd.wtc.wtbs.business.rulecondition.bill;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecondition.IRuleConditionMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.RuleConditionStandardRetrieval;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtbs.common.enums.TimeBucketPositionEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.TimeIntervalResult;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

/**
 * Holds only static methods. The only shared state is the two immutable getter maps below. Each
 * maps a condition parameter, after getParamNoPrefix, to a function applied to the retrieval
 * object at match time.
 */
public class RuleConditionBillMatchService {
    private static final Log LOG = LogFactory.getLog(RuleConditionBillMatchService.class);

    /**
     * Service name used with SHIFT_SPLIT_SIMPLE when calling WTCServiceHelper.invokeBizService
     * with app "wtc" and "wtes", to split a time interval into slices.
     */
    private static final String I_SHIFT_SPLIT_SERVICE = "IShiftSplitService";

    private static final String SHIFT_SPLIT_SIMPLE = "shiftSplitSimple";

    /**
     * Getters for month-limit checks, applied to an AttfileLimitScope. Only the age parameter has
     * one, so other standard conditions built in initRetrievalFunc carry a null function.
     */
    private static final Map<String, Function<Object, Object>> LIMITRETRIEVALFUNCMAP = ImmutableMapUtil.of("age",
            (Function<Object, Object>) item -> ((AttfileLimitScope) item).getAge());


    /**
     * Getters for time-range checks, applied to a DateRangeDto. Date type, off flag, shift spec
     * and date attribute come from the bill's TimeInterval and are the same for every slice. Shift
     * time bucket property and position come from the per-slice TimeIntervalResult, which is why
     * one retrieval is built per slice.
     */
    private static final Map<String, Function<Object, Object>> DATERANGERETRIEVALFUNCMAP = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<>("datetype.id", (Function<Object, Object>) item -> ((DateRangeDto) item).getTimeInterval().getDateType()),
            new AbstractMap.SimpleEntry<>("shifttimebucketproperty", (Function<Object, Object>) item -> ((DateRangeDto) item).getTimeIntervalResult().getShiftTimeBucketProperty()),
            new AbstractMap.SimpleEntry<>("timebucketposition", (Function<Object, Object>) item -> ((DateRangeDto) item).getTimeIntervalResult().getTimeBucketPosition()),
            new AbstractMap.SimpleEntry<>("off", (Function<Object, Object>) item -> {
                // With no shift spec the interval is reported as not off rather than failing.
                TimeInterval timeInterval = ((DateRangeDto) item).getTimeInterval();
                Shift shiftSpec = timeInterval.getShiftSpec();
                return shiftSpec == null ? Boolean.FALSE : shiftSpec.isOff();
            }),
            new AbstractMap.SimpleEntry<>("shiftspec.id", (Function<Object, Object>) item -> {
                // Reads the business id of the shift spec; with no shift spec the value is null.
                TimeInterval timeInterval = ((DateRangeDto) item).getTimeInterval();
                Shift shiftSpec = timeInterval.getShiftSpec();
                return shiftSpec == null ? null : shiftSpec.getBoId();
            }),
            new AbstractMap.SimpleEntry<>("dateattribute", (Function<Object, Object>) item -> ((DateRangeDto) item).getTimeInterval().getDateAttribute())
    );

    /**
     * 单据规则条件月帅匹配分析
     */
    public static List<RuleConditionRetrieval> billLimitMatch(RuleConditionBillLimitDto billLimitDto) {

        // The context's bill results drive the loops: each result fans out over its entries, and
        // each entry over its duty infos.
        UnifyBillInfoContext unifyBillInfoContext = billLimitDto.getUnifyBillInfoContext();
        List<UnifyBillResult> billResults = unifyBillInfoContext.getBillResult();

        List<RuleConditionRetrieval> ruleConditionRetrievals = new ArrayList<>(16);
        // Filled during building for retrievals whose conditions mention age, then queried in one
        // batch by fillStandardRetrieval.
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(billResults.size());
        Set<Long> assignmentIds = Sets.newHashSetWithExpectedSize(billResults.size());

        // Every retrieval must exist before fillStandardRetrieval runs, because its single
        // person-property query covers only ids already collected. Matching must come after
        // filling so the age getters are in place.
        for (UnifyBillResult billResult : billResults) {

            List<UnifyBillEntryResult> entryDtoList =billResult.getEntryResultList();

            for (UnifyBillEntryResult entryResult : entryDtoList) {
                // This call adds employee and assignment ids to the shared sets, so the sets are
                // complete only after both loops finish.
                List<RuleConditionRetrieval> retrievalList = buildRuleConditionRetrieval(billResult, entryResult,
                        billLimitDto, employeeIds, assignmentIds);
                ruleConditionRetrievals.addAll(retrievalList);
            }
        }

        //补充月度特有因素（年龄等）
        fillStandardRetrieval(ruleConditionRetrievals, employeeIds);

        //规则条件匹配
        beginRetrievalMatch(ruleConditionRetrievals);

        // The matcher returns nothing, so this same list now carries the results. Retrievals
        // skipped during building are included with needExecuteMatch false.
        return ruleConditionRetrievals;
    }

    /**
     *
     * @param dateRangeDtos  时段匹配的一些必备条件
     * @return  返回结果
     */
    public static List<RuleConditionRetrieval> billDateRangeMatch(List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        //查询根据datetypepatten条件，查询一次日期类型模式的信息
        Map<Long, DynamicObject> dataTypePatternMap = queryDateTypePattern(dateRangeDtos);
        //根据查出来的日期类型模式，设置到每一个ruleConditionBillDateRangeDto中
        initDateTypePatternResult(dataTypePatternMap, dateRangeDtos);
        //查询一次假勤档案
        Map<Long, DynamicObject> attFileMap = queryAttFileMap(dateRangeDtos);

        // The three lookups above must run first. initDateTypePatternResult stores the per-dto
        // pattern results that billDateRangeMatchStandardRetrievals reads, and attFileMap covers
        // only dtos without a preloaded file.
        List<RuleConditionRetrieval> ruleConditionRetrievals = new ArrayList<>(16);

        for (RuleConditionBillDateRangeDto matchBillDateRangeDto : dateRangeDtos) {
            TimeInterval timeInterval = matchBillDateRangeDto.getTimeInterval();
            String condition = matchBillDateRangeDto.getCondition();
            // A dto with no interval or no condition contributes no retrieval at all, not even an
            // unmatched one.
            if (timeInterval == null || HRStringUtils.isEmpty(condition)) {
                continue;
            }
            List<TimeIntervalResult> timeIntervalResultList = Lists.newArrayListWithExpectedSize(16);
            // 如果没有实际打卡的情况下；或者没有加班时间的情况下；直接不需要调用排班计算服务时间拆分
            if(!isNeedQueryShiftSplitSimple(timeInterval,condition)){
                // No split is needed, so one slice is synthesized from the interval itself. No
                // interval bounds are set on it here, and filterNotInOTTime keeps any slice whose
                // bounds are unset.
                TimeIntervalResult timeIntervalResult = new TimeIntervalResult();
                Shift shiftSpec = timeInterval.getShiftSpec();
                timeIntervalResult.setShiftSpec(shiftSpec);
                timeIntervalResult.setDateType(timeInterval.getDateType());
                timeIntervalResult.setDateAttribute(timeInterval.getDateAttribute());
                // An off day whose shift is flagged off-non-plan is tagged as non-plan time for
                // both bucket position and bucket property, so those conditions can still be
                // evaluated without a split.
                if(shiftSpec != null && shiftSpec.getOffNonPlan() && shiftSpec.isOff()) {
                    timeIntervalResult.setTimeBucketPosition(TimeBucketPositionEnum.NON_PLAN_TIME.getCode());
                    timeIntervalResult.setShiftTimeBucketProperty(ShiftTimeBucketPropertyEnum.NON_PLAN_TIME.getCode());
                }
                timeIntervalResultList.add(timeIntervalResult);
            }else if(timeInterval.getStartDate() != null && timeInterval.getEndDate() != null
                    && (timeInterval.getOtStartDate() != null || timeInterval.getOtEndDate() != null)){
                // Reached only when isNeedQueryShiftSplitSimple returned true, which already
                // requires both work times and at least one overtime bound. The service result is
                // cast to a list of slices.
                timeIntervalResultList = (List<TimeIntervalResult>) WTCServiceHelper.invokeBizService("wtc","wtes",I_SHIFT_SPLIT_SERVICE, SHIFT_SPLIT_SIMPLE,timeInterval);
            }
            // An empty slice list, whether from the split service or left empty after filtering,
            // marks the whole dto as unmatched.
            boolean matchResult = true;

            //对比加班时间区间
            List<TimeIntervalResult> afterFilterOTTime = filterNotInOTTime(timeIntervalResultList, timeInterval);
            //如果不在设置的加班区间内，则构建判决结果
            if(WTCCollections.isEmpty(afterFilterOTTime)){
                matchResult = false;
            }

            //获取假勤档案
            DynamicObject attFile = matchBillDateRangeDto.getAttFileV();
            // A file preloaded on the dto takes precedence. Otherwise it comes from the batch
            // loaded by queryAttFileMap, keyed by the bill's attfilebasef7 id, and the map may not
            // contain that id.
            if (attFile == null){
                long attFileVId = matchBillDateRangeDto.getBillDy().getLong("attfilebasef7.id");
                attFile = attFileMap.get(attFileVId);
            }

            // An unmatched dto gets one placeholder retrieval with a fixed false result and no
            // bill data, carrying only its dimension key.
            if(!matchResult){
                RuleConditionRetrieval ruleConditionRetrieval = new RuleConditionRetrieval();
                ruleConditionRetrieval.setDimensionKey(matchBillDateRangeDto.getDimensionKey());
                ruleConditionRetrieval.setNeedExecuteMatch(false);
                ruleConditionRetrieval.setMatchResult(false);
                ruleConditionRetrievals.add(ruleConditionRetrieval);
                continue;
            }
            // Each surviving slice gets its own retrieval and its own DateRangeDto; all of them
            // share the dto's AccessDto and dimension key.
            for(TimeIntervalResult timeIntervalResult:afterFilterOTTime){
                RuleConditionRetrieval ruleConditionRetrieval = new RuleConditionRetrieval();
                //设置规则条件（将json对象转换成AccessDto）
                AccessDto accessDto = matchBillDateRangeDto.getAccessDto();
                // Without conditions the retrieval is still added to the list, but nothing else is
                // attached to it.
                if (accessDto == null || WTCCollections.isEmpty(accessDto.getConditionList())){
                    ruleConditionRetrieval.setNeedExecuteMatch(false);
                }else {
                    ruleConditionRetrieval.setAccessDto(accessDto);
                }

                //设置分组key
                ruleConditionRetrieval.setDimensionKey(matchBillDateRangeDto.getDimensionKey());

                // Bill data, standard retrievals, business type and file data are attached only
                // when the retrieval still needs matching and has conditions.
                if (ruleConditionRetrieval.isNeedExecuteMatch() && accessDto != null && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
                    //设置业务数据信息
                    setRetrievalBillInfo(ruleConditionRetrieval, matchBillDateRangeDto);

                    //赋值标准检索方式
                    DateRangeDto dateRangeDto = new DateRangeDto();
                    dateRangeDto.setTimeInterval(timeInterval);
                    dateRangeDto.setTimeIntervalResult(timeIntervalResult);
                    // Builds getters for business conditions and copies the precomputed date type
                    // pattern results into the retrieval. This path never calls
                    // fillStandardRetrieval, so these are the only standard retrievals it gets.
                    billDateRangeMatchStandardRetrievals(accessDto, dateRangeDto, matchBillDateRangeDto, ruleConditionRetrieval);
                    //归属单据业务类型
                    ruleConditionRetrieval.setBillBusType(matchBillDateRangeDto.getBillBusType());
                    //设置专用急性数据为，上面查出来的假勤档案信息
                    setAttFilePersonInfo(attFile, ruleConditionRetrieval);
                }
                ruleConditionRetrievals.add(ruleConditionRetrieval);
            }
        }
        //开始检索匹配
        beginRetrievalMatch(ruleConditionRetrievals);
        return ruleConditionRetrievals;
    }

    /**
     * 考勤类型，单据无业务日期限制的规则匹配
     */
    public static List<RuleConditionRetrieval> billLimitMatchForType(List<RuleConditionBillNoDateLimitDto> noDateLimitDtos) {
        List<RuleConditionRetrieval> ruleConditionRetrievals = new ArrayList<>(16);

        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(noDateLimitDtos.size());
        Set<Long> assignmentIds = Sets.newHashSetWithExpectedSize(noDateLimitDtos.size());

        for (RuleConditionBillNoDateLimitDto noDateLimitDto : noDateLimitDtos) {
            RuleConditionRetrieval ruleConditionRetrieval = new RuleConditionRetrieval();

            //设置规则条件（将json对象转换成AccessDto）
            AccessDto accessDto = noDateLimitDto.getAccessDto();
            // Unlike the other builders, the AccessDto is stored below even when it is null or has
            // no conditions.
            if (accessDto == null || WTCCollections.isEmpty(accessDto.getConditionList())) {
                ruleConditionRetrieval.setNeedExecuteMatch(false);
            }
            ruleConditionRetrieval.setAccessDto(accessDto);

            //设置分组key
            ruleConditionRetrieval.setDimensionKey(noDateLimitDto.getDimensionKey());

            if (ruleConditionRetrieval.isNeedExecuteMatch()) {
                //设置单据
                ruleConditionRetrieval.setBillDy(noDateLimitDto.getBillDy());
                //设置单据分录key
                ruleConditionRetrieval.setEntryKey(noDateLimitDto.getEntryKey());
                //设置下标
                ruleConditionRetrieval.setIndex(noDateLimitDto.getIndex());
                // Without a duty date, today's date in the server's default time zone is used.
                if (noDateLimitDto.getDutyDate() != null){
                    ruleConditionRetrieval.setOwnDate(noDateLimitDto.getDutyDate());
                }else {
                    ruleConditionRetrieval.setOwnDate(WTCDateUtils.toDate(LocalDate.now()));
                }
                //设置专用急性数据为，上面查出来的假勤档案信息
                DynamicObject attFileV = noDateLimitDto.getAttFileV();
                // File data is copied first. The dto's person and assignment ids are then written
                // over the ids taken from the file.
                if (attFileV != null){
                    setAttFilePersonInfo(attFileV, ruleConditionRetrieval);
                }
                // These override the ids set by setAttFilePersonInfo, so the dto's own person and
                // assignment are the ones matched and collected for the age lookup.
                ruleConditionRetrieval.setEmployeeId(noDateLimitDto.getAttPersonId());
                ruleConditionRetrieval.setDempempId(noDateLimitDto.getDempempId());
                //归属单据业务类型
                ruleConditionRetrieval.setBillBusType(noDateLimitDto.getBillBusType());
                //收集需查询年龄的人员ID
                collectQueryAgePersonIds(employeeIds,ruleConditionRetrieval,assignmentIds);
            }
            // Added whether or not it needs matching, so every dto has exactly one retrieval in
            // the result.
            ruleConditionRetrievals.add(ruleConditionRetrieval);
        }

        //补充月度特有因素（年龄等）
        fillStandardRetrieval(ruleConditionRetrievals, employeeIds);
        //规则条件匹配
        beginRetrievalMatch(ruleConditionRetrievals);

        return ruleConditionRetrievals;
    }

    /**
     * Turns one bill entry into retrievals: one per matched rule calculation, for every duty info
     * of the entry. Duty infos with no rule calculations in the dto's map yield nothing. Person
     * ids go into the caller's sets for the later age lookup.
     */
    private static List<RuleConditionRetrieval> buildRuleConditionRetrieval(UnifyBillResult billResult,
                                  UnifyBillEntryResult entryResult, RuleConditionBillLimitDto billLimitDto,
                                  Set<Long> employeeIds, Set<Long> assignmentIds) {
        UnifyBillInfoContext unifyBillInfoContext = billLimitDto.getUnifyBillInfoContext();
        Map<UnifyBillDutyInfoResult, List<MatchRuleCal>> ruleCalIdAndMatchRuleCalMap = billLimitDto.getRuleCalIdAndMatchRuleCalMap();

        List<UnifyBillDutyInfoResult> dutyInfos = entryResult.getDutyInfos();
        List<RuleConditionRetrieval> ruleConditionRetrievals = new ArrayList<>(16);

        // Computed once per entry, since it depends only on the context.
        boolean checkMatchApplyType = isCheckMatchApplyType(unifyBillInfoContext);

        for (UnifyBillDutyInfoResult dutyInfoResult : dutyInfos) {
            List<MatchRuleCal> matchRuleCals = ruleCalIdAndMatchRuleCalMap.get(dutyInfoResult);
            // Duty infos absent from the map, or mapped to an empty list, are skipped without a
            // retrieval.
            if (WTCCollections.isEmpty(matchRuleCals)) {
                continue;
            }
            for (MatchRuleCal matchRuleCal : matchRuleCals) {
                RuleConditionRetrieval billRetrieval = new RuleConditionRetrieval();
                //设置规则条件（将json对象转换成AccessDto）
                AccessDto accessDto = (AccessDto) matchRuleCal.getAccessDto();
                // A calculation without conditions still yields a retrieval, marked as needing no
                // matching.
                if (accessDto == null || WTCCollections.isEmpty(accessDto.getConditionList())) {
                    billRetrieval.setNeedExecuteMatch(false);
                } else {
                    billRetrieval.setAccessDto(accessDto);
                }

                //设置分组key
                billRetrieval.setDimensionKey(matchRuleCal.getDimensionKey());

                //默认情况，有关联的匹配都需要匹配让它执行
                boolean typeEquals = matchRuleCal.getRuleCalTypeId() == matchRuleCal.getNeedMatchTypeId().longValue();
                //类型不一致且需要校验申请类型时，直接判定不匹配
                if(!typeEquals && checkMatchApplyType){
                    // When the calculation's rule type differs from the type to match and type
                    // checking is on, the result is fixed to false and the retrieval stays bare,
                    // with no bill, date or file data. With a null context, or with pre-holiday
                    // checking, a type mismatch is matched normally.
                    billRetrieval.setMatchResult(false);
                    billRetrieval.setNeedExecuteMatch(false);
                }

                if (billRetrieval.isNeedExecuteMatch()) {
                    //设置单据
                    billRetrieval.setBillDy(billResult.getBillDy());
                    //设置单据分录key
                    billRetrieval.setEntryKey(entryResult.getEntryKey());
                    //设置下标
                    billRetrieval.setIndex(entryResult.getEntryIndex());
                    //设置专用急性数据为，上面查出来的假勤档案信息
                    DynamicObject attFileVersionDy = matchRuleCal.getAttFileVersionDy();
                    // collectQueryAgePersonIds below reads the ids set here, so this copy must
                    // come first. Without a file version, those ids stay at whatever the retrieval
                    // already holds.
                    if (attFileVersionDy != null){
                        setAttFilePersonInfo(attFileVersionDy, billRetrieval);
                    }
                    //收集需查询年龄的人员ID
                    collectQueryAgePersonIds(employeeIds, billRetrieval, assignmentIds);
                    //设置日期
                    Date dutyDate = dutyInfoResult.getDutyDate();
                    // When the duty info has no date, the entry's duty date query start time is
                    // used instead.
                    if (dutyDate == null){
                        dutyDate = entryResult.getDutyDateQueryStartTime();
                    }
                    billRetrieval.setOwnDate(dutyDate);
                    //归属单据业务类型
                    billRetrieval.setBillBusType(unifyBillInfoContext.getBillType().name());
                }
                ruleConditionRetrievals.add(billRetrieval);
            }
        }
        return ruleConditionRetrievals;
    }

    /**
     * 是否校验申请类型
     * 上下文为空或isCheckPreHoliday为true时不校验
     * */
    private static boolean isCheckMatchApplyType(UnifyBillInfoContext unifyBillInfoContext) {
        if (unifyBillInfoContext == null){
            return false;
        }
        return !unifyBillInfoContext.isCheckPreHoliday();
    }

    /**
     * 时段规则条件，检索匹配方式分析
     */
    private static void billDateRangeMatchStandardRetrievals(AccessDto accessDto, DateRangeDto dateRangeDto,
                                                             RuleConditionBillDateRangeDto matchBillDateRangeDto,
                                                             RuleConditionRetrieval ruleConditionRetrieval) {
        // Only standard conditions are handled. A condition with an empty retrieval way also
        // counts as standard.
        List<RuleConditionStandardRetrieval> standardRetrievals = new ArrayList<>(accessDto.getConditionList().size());
        for (ConditionDto conditionDto : accessDto.getConditionList()) {
            String retrievalWay = conditionDto.getRetrievalWay();
            if (!HRStringUtils.isEmpty(retrievalWay) && !RetrievalTypeEnum.STANDARD.getValue().equals(retrievalWay)) {
                continue;
            }
            String paramNoPrefix = RuleConditionCommonService.getParamNoPrefix(conditionDto.getParam());
            // A parameter with a getter, such as datetype.id or timebucketposition after prefix
            // removal, becomes a standard retrieval. Every other parameter is treated as a date
            // type pattern condition.
            Function<Object, Object> function = DATERANGERETRIEVALFUNCMAP.get(paramNoPrefix);

            if (function != null){
                //业务类条件（非日期类型模式条件），直接构建出，手动一一解析，而不是利用反射；
                RuleConditionStandardRetrieval standardRetrieval = new RuleConditionStandardRetrieval();
                standardRetrieval.setConditionParamKey(conditionDto.getParam());
                standardRetrieval.setRetrievalObj(dateRangeDto);
                standardRetrieval.setRetrievalFunc(function);
                standardRetrievals.add(standardRetrieval);
            }else {
                //如果为日期类型模式条件，直接取dateTypePatternMatchResult的信息，赞存入即可。
                Map<String, Boolean> dateTypePatternMatchResult = matchBillDateRangeDto.getDateTypePatternMatchResult();
                // Pattern results were stored by initDateTypePatternResult under the condition's
                // unique key. When no result exists for a condition, neither a result nor a
                // standard retrieval is added for it.
                if (WTCCollections.isNotEmpty(dateTypePatternMatchResult)){
                    String paramUniqueKey = RuleConditionCommonService.getConditionParamUniqueKey(conditionDto);
                    Boolean result = dateTypePatternMatchResult.get(paramUniqueKey);
                    if (result != null){
                        ruleConditionRetrieval.addParamResult(paramUniqueKey, result);
                    }
                }
            }
        }
        // Replaces any standard retrieval list already on the retrieval.
        ruleConditionRetrieval.setStandardRetrievals(standardRetrievals);
    }

    /**
     * 为检索策略填充特有对象及其调用方式
     */
    public static void fillStandardRetrieval(List<RuleConditionRetrieval> ruleConditionRetrievals, Set<Long> employeeIds) {
        // An empty retrieval list skips the person-property query entirely.
        if (WTCCollections.isNotEmpty(ruleConditionRetrievals)) {

            // One query covers all collected employee ids. A retrieval whose employee is absent
            // from the result passes a null property object, so its scope gets no age.
            Map<Long, DynamicObject> pernontspropMap = RuleConditionCommonService.getPernontsprop(employeeIds);

            for (RuleConditionRetrieval retrieval : ruleConditionRetrievals) {
                if (!retrieval.isNeedExecuteMatch()) {
                    continue;
                }

                DynamicObject attFileV = retrieval.getAttFileV();

                // Retrievals without a file keep whatever standard retrievals they already had;
                // none are built for them here.
                if (attFileV != null) {
                    long employeeId = retrieval.getEmployeeId();
                    DynamicObject pernontsprop = pernontspropMap.get(employeeId);
                    initRetrievalFunc(retrieval, attFileV, pernontsprop);
                }
            }
        }
    }

    /**
     * 用规则条件检索策略集合，开始检索匹配
     */
    public static void beginRetrievalMatch(List<RuleConditionRetrieval> ruleConditionRetrievals) {
        try {
            // The matcher is resolved on every call by its class path through the application
            // context, then cast to IRuleConditionMatchService.
            String classPath = "kd.wtc.wtbd.business.rulecondition.RuleConditionMatchService";
            IRuleConditionMatchService matchService = WTCAppContextHelper.getBean(classPath,
                    IRuleConditionMatchService.class);
            matchService.matchRuleCondition(ruleConditionRetrievals);
        } catch (KDBizException exception) {
            throw exception;
        } catch (Exception exception) {
            LOG.warn("RuleConditionBillMatchService.beginRetrievalMatch exception", exception);
            throw new KDBizException("Retrieval Fail");
        }
    }

    /**
     * 利用 ruleConditionRetrieval保存一些单据和需要匹配的对象信息
     * @param ruleConditionRetrieval    需要保存的对象
     * @param matchBillDateRangeDto 规则匹配必要信息、各匹配的维度等条件信息
     */
    private static void setRetrievalBillInfo(RuleConditionRetrieval ruleConditionRetrieval, RuleConditionBillDateRangeDto matchBillDateRangeDto) {
        ruleConditionRetrieval.setBillDy(matchBillDateRangeDto.getBillDy());
        ruleConditionRetrieval.setEntryKey(matchBillDateRangeDto.getEntryKey());
        ruleConditionRetrieval.setIndex(matchBillDateRangeDto.getIndex());
        ruleConditionRetrieval.setDimensionKey(matchBillDateRangeDto.getDimensionKey());
        // The duty date is copied as is, with no fallback, so it can be null here, unlike in
        // billLimitMatchForType.
        ruleConditionRetrieval.setOwnDate(matchBillDateRangeDto.getDutyDate());
    }

    /**
     * 将假勤档案信息，赋值给到ruleConditionRetrieval中
     * @param attFileV 假勤档案
     * @param retrieval 需要赋值的对象
     */
    private static void setAttFilePersonInfo(DynamicObject attFileV,RuleConditionRetrieval retrieval){
        // Does nothing if either argument is null. Every field read here must be among those
        // loaded by getAttFileByIds. The stored file object is what fillStandardRetrieval checks
        // before it builds age getters.
        if(attFileV != null && retrieval != null){
            retrieval.setAttFileVId(attFileV.getLong("id"));
            retrieval.setAttFileBoId(attFileV.getLong("boid"));
            retrieval.setEmployeeId(attFileV.getLong("employee.id"));
            retrieval.setEmployeeId(attFileV.getLong("employee.id"));
            retrieval.setDempempId(attFileV.getLong("assignment.id"));
            retrieval.setAttFileV(attFileV);
        }
    }


    /**
     * 获取假勤档案信息，初始化一次，后面就不用频繁从数据库里面捞取
     */
    private static Map<Long,DynamicObject> queryAttFileMap(List<RuleConditionBillDateRangeDto> dateRangeDtos){
        // Only dtos without a preloaded file need a lookup. The set drops duplicate ids when
        // several dtos share one file.
        Set<Long> attFileIds = dateRangeDtos.stream()
                .filter(item -> item.getAttFileV() == null)
                .map(item -> item.getBillDy().getLong("attfilebasef7.id"))
                .collect(Collectors.toSet());
        return getAttFileByIds(attFileIds);
    }

    /**
     * 判断日期类型模式是否在该分录时间范围内，如果满足则设置结果
     * @param dataTypePatternMap 日期类型模式信息
     * @param dateRangeDtos  单据数据
     */
    @SuppressWarnings("squid:S3776")
    private static void initDateTypePatternResult(Map<Long, DynamicObject> dataTypePatternMap, List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        // Results are stored on each dto and read later by billDateRangeMatchStandardRetrievals
        // when a condition has no getter.
        for (RuleConditionBillDateRangeDto billDateRangeDto : dateRangeDtos) {
            String condition = billDateRangeDto.getCondition();
            TimeInterval timeInterval = billDateRangeDto.getTimeInterval();
            //json转为 AccessDto
            AccessDto ruleConditionInfo = ConditionValidateService.getRuleConditionInfo(condition);
            // Conditions are parsed again here; a dto with no interval, or whose condition is empty
            // or has no condition entries, gets no pattern results.
            if (timeInterval == null || ruleConditionInfo == null || WTCCollections.isEmpty(ruleConditionInfo.getConditionList())){
                continue;
            }
            List<ConditionDto> conditionList = ruleConditionInfo.getConditionList();
            //获取日期类型模式的条件，如果没有，则直接略过，不需要往下
            List<ConditionDto> dateTypePatternParams = conditionList.stream()
                    .filter(item -> item.getParam().contains("datetypepattern"))
                    .collect(Collectors.toList());
            //遍历日期类型模式 的条件列表
            for (ConditionDto conditionDto : dateTypePatternParams) {
                // The value must be comma-separated numeric ids with no spaces, because each part
                // goes through Long.parseLong.
                String strIds = conditionDto.getValue();
                String[] split = strIds.split(",");
                // The condition is true as soon as any one of its ids has a pattern that
                // intersects the overtime span. Ids missing from the map, and patterns of other
                // types, leave it false.
                boolean matchResult = false;
                //如果一个条件范围中有多个值（逗号分割），只要其中一个满足就行。
                for (String strId : split) {
                    long longId = Long.parseLong(strId);
                    DynamicObject dataTypePatternDy = dataTypePatternMap.get(longId);
                    if (dataTypePatternDy == null){
                        continue;
                    }
                    //2：固定天   3：周模式
                    String datatype = dataTypePatternDy.getString("datatype");
                    // Pattern windows are placed on the roster date and compared with the overtime
                    // start and end. If either overtime bound is null, timeIntersect returns
                    // false.
                    LocalDate shiftDate = WTCDateUtils.toLocalDate(timeInterval.getRosterDate());
                    LocalDateTime startTime = WTCDateUtils.toLocalDateTime(timeInterval.getOtStartDate());
                    LocalDateTime endTime = WTCDateUtils.toLocalDateTime(timeInterval.getOtEndDate());
                    if(HRStringUtils.equals(datatype,"2")){  // 固定天
                        matchResult = fixIntersect(startTime, endTime, shiftDate, dataTypePatternDy);
                    }else if(HRStringUtils.equals(datatype,"3")){  // 周模式
                        matchResult = weekIntersect(startTime, endTime, shiftDate, dataTypePatternDy);
                    }
                    if(matchResult){
                        break;
                    }
                }
                // A false result is stored too, so the condition reads as evaluated and false
                // rather than absent when the standard retrievals are built.
                billDateRangeDto.addDateTypePatternMatchResult(RuleConditionCommonService.getConditionParamUniqueKey(conditionDto), matchResult);
            }
        }
    }

    /**
     * 从规则条件中找到日期类型模式的id，用来匹配时使用，只查询一次数据库
     * @param dateRangeDtos 需要匹配的对象列表
     * @return  key:值
     */
    private static Map<Long, DynamicObject>  queryDateTypePattern(List<RuleConditionBillDateRangeDto> dateRangeDtos){
        /* 日期类型模式IDS */
        List<Long> dateTypePatternIds = new ArrayList<>(dateRangeDtos.size());

        // Gathers every id from parameters containing datetypepattern across all dtos; the list
        // may hold duplicates.
        for (RuleConditionBillDateRangeDto billDateRangeDto : dateRangeDtos) {
            String condition = billDateRangeDto.getCondition();
            //json转为 AccessDto
            AccessDto ruleConditionInfo = ConditionValidateService.getRuleConditionInfo(condition);
            if (ruleConditionInfo == null || WTCCollections.isEmpty(ruleConditionInfo.getConditionList())){
                continue;
            }
            List<ConditionDto> conditionList = ruleConditionInfo.getConditionList();

            //遍历参数
            List<String> strIds = conditionList.stream()
                    .filter(item -> item.getParam().contains("datetypepattern"))
                    .map(ConditionDto::getValue)
                    .collect(Collectors.toList());
            for (String id : strIds) {
                //拆分出来
                String[] split = id.split(",");
                //转换成Long类型
                dateTypePatternIds.addAll(Arrays.stream(split).map(Long::parseLong).collect(Collectors.toList()));
            }
        }

        // One load covers all dtos, and if two loaded objects share an id the first is kept. With
        // no pattern ids there is no query and the result is an empty map.
        if (WTCCollections.isNotEmpty(dateTypePatternIds)){
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_datetypeper");
            DynamicObject[] dateTypePatternDys = serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", dateTypePatternIds).toArray());
            return Arrays.stream(dateTypePatternDys).collect(Collectors.toMap(item -> item.getLong("id"), Function.identity(),(o1, o2) -> o1));
        }
        return Maps.newHashMap();
    }

    /**
     * 为每项标准检索条件构建检索对象及取值函数
     */
    private static void initRetrievalFunc(RuleConditionRetrieval retrieval, DynamicObject attFile, DynamicObject pernontsprop) {
        // Builds one standard retrieval per standard condition, all reading from the same
        // AttfileLimitScope. Only an age parameter gets a getter.
        AccessDto accessDto = retrieval.getAccessDto();
        if (accessDto != null && WTCCollections.isNotEmpty(accessDto.getConditionList())) {

            AttfileLimitScope attfileLimitScope = initAttfileLimitScope(attFile, pernontsprop);
            List<RuleConditionStandardRetrieval> standardRetrievals = new ArrayList<>(accessDto.getConditionList().size());
            for (ConditionDto conditionDto : accessDto.getConditionList()) {
                String retrievalWay = conditionDto.getRetrievalWay();
                if (!HRStringUtils.isEmpty(retrievalWay) && !RetrievalTypeEnum.STANDARD.getValue().equals(retrievalWay)) {
                    continue;
                }
                String param = conditionDto.getParam();
                String paramNoPrefix = RuleConditionCommonService.getParamNoPrefix(param);
                Function<Object, Object> func = LIMITRETRIEVALFUNCMAP.get(paramNoPrefix);
                RuleConditionStandardRetrieval standardRetrieval = new RuleConditionStandardRetrieval();
                standardRetrieval.setRetrievalObj(attfileLimitScope);
                standardRetrieval.setRetrievalFunc(func);
                standardRetrieval.setConditionParamKey(param);
                standardRetrievals.add(standardRetrieval);
            }
            retrieval.setStandardRetrievals(standardRetrievals);
        }
    }

    /**
     * 如果规则要求根据某个人查，则先把当前这个人添加到对应的集合，稍后统一查询该人特定属性
     */

    private static void collectQueryAgePersonIds(Set<Long> employeeIds, RuleConditionRetrieval billRetrieval,
                                                 Set<Long> assignmentIds) {


        // Any parameter whose name contains age adds the retrieval's ids, once per such condition,
        // and the sets drop repeats. The ids must already be set on the retrieval before this
        // call.
        boolean needExecuteMatch = billRetrieval.isNeedExecuteMatch();
        AccessDto accessDto = billRetrieval.getAccessDto();
        if (needExecuteMatch && accessDto != null && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
            for (ConditionDto conditionDto : accessDto.getConditionList()) {
                String param = conditionDto.getParam();
                if (HRStringUtils.isNotEmpty(param) && param.contains("age")) {
                    employeeIds.add(billRetrieval.getEmployeeId());
                    assignmentIds.add(billRetrieval.getDempempId());
                }
            }
        }
    }

    private static AttfileLimitScope initAttfileLimitScope(DynamicObject attFile, DynamicObject pernontsprop) {
        // Returns an empty scope when there is no file. Age is set only when person properties
        // were found.
        if (attFile == null) {
            return new AttfileLimitScope();
        }

        AttfileLimitScope attfileLimitScope = new AttfileLimitScope();

        if (null != pernontsprop) {
            attfileLimitScope.setAge(RuleConditionCommonService.getIntegerDefaultValue(pernontsprop.get("age")));
        }

        return attfileLimitScope;
    }

    /**
     * 获取假勤档案信息
     * @param attFileVIds  假勤档案id
     */
    public static Map<Long, DynamicObject> getAttFileByIds(Set<Long> attFileVIds) {
        // An empty id set returns an immutable empty map without any query.
        if (WTCCollections.isEmpty(attFileVIds)) {
            return Collections.emptyMap();
        }
        // setAttFilePersonInfo reads id, boid, employee.id and assignment.id from these objects,
        // so those fields must stay in this list.
        String queryProp = "id,boid,workplace.id,employee.id,assignment.id,dependency.id,empgroup.id,org.id,affiliateadminorg.id";
        List<DynamicObject> attFiles = AttFileQueryHelper.queryAttFileByIds(queryProp, Lists.newArrayList(attFileVIds));
        // When two objects share an id, the later one wins.
        return attFiles.stream().collect(Collectors.toMap(item -> item.getLong("id"), Function.identity(),(o1,o2) -> o2));
    }

    /**
     * 判断是否需要调用时刻拆分
     * 存在上下班时间及加班时间，且规则条件含时段位置或班次时段属性时才需要
     * @param interval 加班区间
     * @param conditionJson 规则条件
     * */
    private static boolean isNeedQueryShiftSplitSimple(TimeInterval interval,String conditionJson) {
        // Without both work times and at least one overtime bound no split is possible, so the
        // caller uses the single synthesized slice.
        if(interval.getStartDate() == null || interval.getEndDate() == null
                || (interval.getOtStartDate() == null && interval.getOtEndDate() == null) ){
            return false;
        }
        // A condition that fails to parse is treated as needing no split.
        Optional<AccessDto> optional = getAccessDto(conditionJson);
        if(!optional.isPresent()){
            return false;
        }
        List<ConditionDto> conditionList = optional.get().getConditionList();
        if(WTCCollections.isEmpty(conditionList)){
            return false;
        }
        // Only bucket position and shift bucket property conditions depend on split slices. For
        // example, a rule with only datetype conditions skips the service call.
        List<ConditionDto> result = conditionList.stream()
                .filter(dto -> dto.getParam().contains("timebucketposition") || dto.getParam().contains("shifttimebucketproperty"))
                .collect(Collectors.toList());
        if(WTCCollections.isEmpty(result)){
            return false;
        }
        return true;
    }
    /**
     * 解析规则条件
     * */
    private static Optional<AccessDto> getAccessDto(String condition){
        try{
            // Optional.of rejects null, so a null parse result also ends in the catch and yields
            // an empty Optional.
            return Optional.of(SerializationUtils.fromJsonString(condition, AccessDto.class));
        }catch (Exception exception){
            LOG.warn("规则条件转换失败，conditionJson：{}，exception:{}",condition,exception.getMessage());
            return Optional.empty();
        }
    }

    /**
     * 过滤不在加班区间的时间段
     * 1.若时间片无开始或结束时间则不进行过滤
     * 2.若有开始和结束时间，则需要满足：时间片相对于加班区间有交集
     * */
    private static List<TimeIntervalResult> filterNotInOTTime(List<TimeIntervalResult> timeIntervalResultList,TimeInterval interval){
        // Works on a copy so the list passed in, which may be the split service's result, is left
        // unchanged.
        List<TimeIntervalResult> intervalResults = Lists.newArrayListWithExpectedSize(10);
        intervalResults.addAll(timeIntervalResultList);
        Date otStartDate = interval.getOtStartDate();
        Date otEndDate = interval.getOtEndDate();
        Iterator<TimeIntervalResult> iterator = intervalResults.iterator();
        while(iterator.hasNext()){
            TimeIntervalResult timeIntervalResult = iterator.next();
            Date startDate = timeIntervalResult.getIntervalStartDate();
            Date endDate = timeIntervalResult.getIntervalEndDate();
            // Slices without both bounds are kept.
            if(startDate != null && endDate != null){
                // A slice is dropped when it ends at or before the overtime start, or starts at or
                // after the overtime end, so merely touching counts as outside. With overtime
                // 18:00–20:00, a 17:00–18:00 slice is removed and a 19:30–21:00 slice stays. A
                // missing overtime bound leaves that side open.
                if((otStartDate != null && endDate.getTime() <= otStartDate.getTime())
                        || (otEndDate != null && startDate.getTime() >= otEndDate.getTime())){
                    iterator.remove();
                }
            }
        }
        return intervalResults;
    }

    /**
     *  判断是否有交集【固定天时间段与加班区间】
     */
    private static boolean fixIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate, DynamicObject dynamicObject) {
        // Each fixed entry gives a window on the shift date from begintime to endtime seconds
        // after midnight. stagdate and etagdate move the start or end one day forward for C or one
        // day back for Q. For example, begintime 79200 and endtime 7200 with etagdate C give 22:00
        // on the shift date to 02:00 the next day. The first entry that intersects ends the loop
        // with true.
        boolean flag = false;
        DynamicObjectCollection fixtimeentity = dynamicObject.getDynamicObjectCollection("fixtimeentity");
        for (DynamicObject fixtime : fixtimeentity) {
            String stagdate = fixtime.getString("stagdate");
            int begintime = fixtime.getInt("begintime");
            String etagdate = fixtime.getString("etagdate");
            int endtime = fixtime.getInt("endtime");
            LocalDateTime enableStart = shiftDate.atStartOfDay().plusSeconds(begintime);
            LocalDateTime enableEnd = shiftDate.atStartOfDay().plusSeconds(endtime);
            if ("C".equals(stagdate)){
                enableStart = enableStart.plusDays(1);
            }else if ("Q".equals(stagdate)){
                enableStart = enableStart.plusDays(-1);
            }
            if ("C".equals(etagdate)){
                enableEnd = enableEnd.plusDays(1);
            }else if ("Q".equals(etagdate)){
                enableEnd = enableEnd.plusDays(-1);
            }
            flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
            if (flag){
                break;
            }
        }
        return flag;
    }
    /**
     *  判断是否有交集【周模式时间段与加班区间】
     */
    private static boolean weekIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate, DynamicObject dynamicObject) {
        boolean flag = false;
        // java.time numbers Monday as 1 through Sunday as 7, and that number as a string is
        // compared with weekday. Only the first enabled entry for the day is used, and no enabled
        // entry means false.
        DayOfWeek dayOfWeek = shiftDate.getDayOfWeek();
        DynamicObjectCollection weekentry = dynamicObject.getDynamicObjectCollection("weekentry");
        List<DynamicObject> dayenable = weekentry.stream().filter(item -> item.getBoolean("dayenable") &&
                item.getString("weekday").equals(String.valueOf(dayOfWeek.getValue()))).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(dayenable)){
            DynamicObject currentWeekDay = dayenable.get(0);

            String timetype = currentWeekDay.getString("timetype");

            // timetype 1 covers the whole shift date; any other value uses the custom slots.
            if (timetype.equals("1")){ //全天
                LocalDateTime enableStart = shiftDate.atStartOfDay();
                LocalDateTime enableEnd = WTCDateUtils.toLocalDateTime(WTCDateUtils.getDayLastDate(WTCDateUtils.toDate(shiftDate)));
                flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
            }else {// 自定义
                flag = defineIntersect(startTime, endTime, shiftDate, currentWeekDay);
            }
        }
        return flag;
    }

    private static boolean defineIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate, DynamicObject currentWeekDay) {
        boolean flag = false;
        // Checks up to five slots, start1/end1 through start5/end5. A slot whose start and end are
        // both zero is skipped, and the first intersecting slot returns true.
        for (int i = 1; i <= 5; i++) {
            int startSecond = currentWeekDay.getInt("start"+i);
            int endSecond = currentWeekDay.getInt("end"+i);
            if (startSecond > 0 || endSecond > 0){
                // Seconds after midnight become a time of day: 30600 gives 8 hours, 1800 / 60 = 30
                // minutes and 0 seconds, so 08:30:00. Values must stay below 86400, since atTime
                // accepts hours 0 to 23 only, and slots are never moved across midnight.
                LocalDateTime enableStart = shiftDate.atTime(startSecond / 3600, startSecond % 3600 / 60, startSecond % 3600 % 60);
                LocalDateTime enableEnd = shiftDate.atTime(endSecond / 3600, endSecond % 3600 / 60, endSecond % 3600 % 60);
                flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
                if (flag){
                    return flag;
                }
            }
        }
        return flag;
    }

    /**
     * 判断[startTime, endTime]与[otStartTime, otendTime]两个区间是否有交集，任一时间为空则无交集
     */
    private static boolean timeIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDateTime otStartTime, LocalDateTime otendTime){
        // Any null bound means no intersection.
        if (startTime == null || endTime == null || otStartTime == null || otendTime == null){
            return false;
        }
        // The window's start must be strictly before the overtime end, but the window's end may
        // equal the overtime start. A window of 08:00–12:00 with overtime 12:00–14:00 counts as
        // intersecting; a window of 14:00–16:00 with the same overtime does not.
        return startTime.isBefore(otendTime) && !endTime.isBefore(otStartTime);
    }

}
