/*
 * Decides whether an attendance date or time interval satisfies a stored date-range rule. A rule
 * is JSON for an AccessDto: a list of named conditions plus a boolean expression over their names.
 * Rules are looked up by meta number and base-data id, first in an application cache and then in
 * the wtbd_daterange table. Each condition becomes true or false when putMap compares one input
 * (date type, date attribute, off flag, shift, time bucket position or property, date-type
 * pattern) with it, and getResult substitutes those values into the expression and evaluates it
 * with the recursive pro parser. For time intervals, the shift is split into time buckets when the
 * rule needs them, buckets outside the overtime window are dropped, and the rule passes if any
 * remaining bucket matches.
 */
package kd.wtc.wtbs.business.daterange;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.wtc.wtbs.common.lang.NotNull;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.cache.IWTCAppCache;
import kd.wtc.wtbs.common.cache.relate.WTCAppCache;
import kd.wtc.wtbs.common.enums.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtbs.common.enums.TimeBucketPositionEnum;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.TimeIntervalResult;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

/**
 * Holds no per-instance state, only the shared static helpers and cache below. Every public entry
 * ends in a matchDateRange variant or in getResult.
 */
@SdkDeprecated
public class DateRangeServiceImpl implements IDateRangeService {
    /**
     * Reads the rule rows (metanumber, basedataid, conditions) used by the condition lookups and
     * by queryDateRangeCondition.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_daterange");
    /**
     * Loads date-type pattern records by id for conditions whose param mentions datetypepattern.
     */
    private static HRBaseServiceHelper service = new HRBaseServiceHelper("wtbd_datetypeper");
    private static final Log LOG = LogFactory.getLog(DateRangeServiceImpl.class);
    private static final String I_SHIFT_SPLIT_SERVICE = "IShiftSplitService";
    /**
     * Caches rule JSON under the key metaNumber + pk, e.g. meta number "x" with id 5 gives "x5".
     * This class only reads and adds entries.
     */
    private static final IWTCAppCache appCache = WTCAppCache.get("wtbd_daterange");
    private static final String SHIFT_SPLIT_SIMPLE = "shiftSplitSimple";

    /**
     * Stores in map, under the condition's name, whether bucketProp passes the condition's
     * operator and value. The switch needs a non-null operator, and an unknown operator leaves
     * whatever the caller already stored there (the callers pre-set TRUE).
     */
    private static void putMap(ConditionDto dto, String bucketProp, Map<String, Boolean> map) {

        String name = dto.getName();
        String operators = dto.getOperators();
        String value = dto.getValue();

        if (LOG.isDebugEnabled()) {
            LOG.debug("name ={} , bucketProp = {}, value = {}", name, bucketProp, value);
        }
        switch (operators) {
            case "==":
                // The comparison is exact string equality, so a date type is compared by its
                // decimal text: value "3" matches dateType 3L.
                map.put(name, HRStringUtils.equals(value, bucketProp));
                break;
            case "!=":
                map.put(name, !HRStringUtils.equals(value, bucketProp));
                break;
            case "in":
                // The value is a comma list split without trimming, so "a,b" contains "b", while
                // "a, b" contains " b" and not "b".
                List<String> list = transformer2List(value);
                map.put(name, list.contains(bucketProp));
                break;
            case "not_in":
                list = transformer2List(value);
                map.put(name, !list.contains(bucketProp));
                break;
            case "is_null":
                // A null bucketProp, as when no time bucket position is passed, counts as empty,
                // so is_null passes and is_not_null fails.
                map.put(name, HRStringUtils.isEmpty(bucketProp));
                break;
            case "is_not_null":
                map.put(name, HRStringUtils.isNotEmpty(bucketProp));
                break;
            default:
                break;
        }
    }

    /**
     * Splits on every comma, keeping empty pieces between commas; a null value would throw here.
     */
    private static List<String> transformer2List(String value) {
        String[] split = value.split(",");
        return Arrays.stream(split).collect(Collectors.toList());
    }

    /**
     * Returns TRUE when no rule row exists for the meta number and id, so an unconfigured record
     * imposes no restriction. Otherwise the rule is evaluated with no time bucket position.
     */
    @Override
    public Boolean isSatisfyDateRange(Long dateType, String dateAttribute, String metaNumber, Long pk) {

        // Checks the cache first; a miss or empty string falls through to a query, and the fetched
        // JSON is cached for later calls.
        String conditionJson = appCache.get(metaNumber + pk, String.class);

        if (HRStringUtils.isEmpty(conditionJson)) {
            DynamicObject dynamicObject =
                    serviceHelper.queryOne("conditions",
                            new QFilter[]{new QFilter("metanumber", "=", metaNumber), new QFilter("basedataid", "=", pk)});
            if (dynamicObject == null) {
                return Boolean.TRUE;
            } else {
                conditionJson = dynamicObject.getString("conditions");
                appCache.put(metaNumber + pk, conditionJson);
            }
        }

        return matchDateRange(dateType, dateAttribute, conditionJson, null);
    }

    /**
     * Compares two rules by their expanded expression text, where each condition name is replaced
     * by param, operator and value. Two rules therefore match when they spell the same conditions
     * in the same shape, whatever their names. Only the first entry of contentCondition is
     * compared, an empty list gives FALSE, and any parse or null failure is logged and gives
     * FALSE.
     */
    @Override
    public Boolean isContentDateRange(List<String> contentCondition, String thisCondition) {

        AccessDto selectedDto = null;
        AccessDto thisDto = null;

        try {
            thisDto =  SerializationUtils.fromJsonString(thisCondition,AccessDto.class);
            List<ConditionDto> thisConditionList = thisDto.getConditionList();
            String thisExpressStr = thisDto.getConditionExpressStr();

            for(ConditionDto dto : thisConditionList){
                String name = dto.getName();
                String param = dto.getParam();
                String operator = dto.getOperators();
                String value = dto.getValue();
                // Example: expression " c1 and c2" with c1 = (datetype, "==", "5") becomes
                // "datetype==5 and c2" after this pass. replace rewrites every occurrence of the
                // name text.
                thisExpressStr = thisExpressStr.trim().replace(name,param + operator +value);
            }

            Arrays.asList(thisExpressStr.split(""));


            Iterator<String> iterator = contentCondition.iterator();
            if (iterator.hasNext()) {
                String condition = iterator.next();
                selectedDto =  SerializationUtils.fromJsonString(condition, AccessDto.class);
                List<ConditionDto> selectedConditionList = selectedDto.getConditionList();
                String selectedExpressStr = selectedDto.getConditionExpressStr();

                for(ConditionDto dto : selectedConditionList){
                    String name = dto.getName();
                    String param = dto.getParam();
                    String operator = dto.getOperators();
                    String value = dto.getValue();
                    selectedExpressStr = selectedExpressStr.trim().replace(name,param + operator +value);
                }

                // Strings of differing lengths already differ, so this only returns early before
                // the full comparison.
                if(thisExpressStr.length() != selectedExpressStr.length()){
                    return Boolean.FALSE;
                }

                return HRStringUtils.equals(thisExpressStr,selectedExpressStr);
            }
        } catch (Exception e) {
            LOG.warn("JsonProcessingException:",e.getMessage());
            return Boolean.FALSE;
        }
        return Boolean.FALSE;
    }

    /**
     * Loads rule JSON for many ids of one meta number in one query. Ids with no row are absent
     * from the map, and if an id has several rows the last one read wins.
     */
    @Override
    public Map<Long, String> queryDateRangeCondition(String pageNumber, Collection<Long> pkIdColl) {

        DynamicObject[] dataRangeDys = serviceHelper.query("basedataid,conditions", new QFilter[]{
                new QFilter("metanumber", "=", pageNumber),
                new QFilter("basedataid", "in", pkIdColl)
        });
        return Arrays.stream(dataRangeDys).collect(Collectors.toMap(dy -> dy.getLong("basedataid"),
                dy -> dy.getString("conditions"),(o1, o2) -> o2));
    }

    /**
     * Evaluates an already-fetched rule string; a string that fails to parse becomes a null
     * AccessDto and so yields TRUE.
     */
    @Override
    public Boolean isSatisfyDateRange(Long dateType, String dateAttribute, String conditionJson) {

        return matchDateRange(dateType, dateAttribute, conditionJson, null);
    }

    /**
     * Runs the same evaluation on an already-parsed rule; a null rule yields TRUE.
     */
    @Override

    public Boolean isSatisfyDateRange(Long dateType, String dateAttribute, AccessDto accessDto) {

        return matchDateRange(dateType, dateAttribute, accessDto, null);

    }

    /**
     * Also tests an off flag: params containing "off" are compared with the text "true" or
     * "false", or "null" when isoff is null. Unlike the private matcher, every param here must be
     * non-null, since empty params are not skipped.
     */
    @Override

    public Boolean isSatisfyDateRange(Long dateType, String dateAttribute, Boolean isoff, AccessDto accessDto) {
        if (accessDto == null) {
            return Boolean.TRUE;
        }
        List<ConditionDto> conditionList = accessDto.getConditionList();
        String conditionExpressStr = accessDto.getConditionExpressStr();
        Map<String, Boolean> map = Maps.newHashMapWithExpectedSize(16);
        // Every condition starts TRUE, so a condition whose input is missing (dateType null or 0,
        // empty dateAttribute) never restricts the result.
        for (ConditionDto dto : conditionList) {
            map.put(dto.getName(), Boolean.TRUE);
            if(dto.getParam().contains("datetype") && dateType != null && dateType != 0){
                putMap(dto, String.valueOf(dateType), map);
            }
            if(dto.getParam().contains("dateattribute") && HRStringUtils.isNotEmpty(dateAttribute)){
                putMap(dto, dateAttribute, map);
            }
            if (dto.getParam().contains("off")){
                putMap(dto, String.valueOf(isoff), map);
            }

        }
        return getResult(conditionExpressStr,map);
    }

    /**
     * Parses the JSON and delegates. A parse failure is only logged and leads to a null rule,
     * which the delegate treats as satisfied.
     */
    @NotNull
    private Boolean matchDateRange(Long dateType, String dateAttribute, String conditionJson, String timeBucketPosition) {
        AccessDto accessDto = null;
        try {
            accessDto = SerializationUtils.fromJsonString(conditionJson,AccessDto.class);
        } catch (Exception e) {
            LOG.warn("JsonProcessingException:",e.getMessage());
        }
        return matchDateRange(dateType, dateAttribute, accessDto,timeBucketPosition);
    }

    /**
     * Core matcher for date type, date attribute and time bucket position. Each condition defaults
     * to TRUE, conditions with an empty param stay TRUE, and each keyword found as a substring of
     * the param overwrites the value through putMap before the expression is evaluated.
     */
    @NotNull
    private Boolean matchDateRange(Long dateType, String dateAttribute, AccessDto accessDto, String timeBucketPosition) {
        if (accessDto == null) {
            return Boolean.TRUE;
        }
        List<ConditionDto> conditionList = accessDto.getConditionList();
        String conditionExpressStr = accessDto.getConditionExpressStr();

        Map<String, Boolean> map = Maps.newHashMapWithExpectedSize(16);
        for (ConditionDto dto : conditionList) {
            map.put(dto.getName(), Boolean.TRUE);
            String param = dto.getParam();
            if (HRStringUtils.isEmpty(param)) {
                continue;
            }

            // Keyword tests use contains, so a param such as "datetypepattern" also matches
            // "datetype" here and is compared against the date type.
            if(dto.getParam().contains("datetype") && dateType != null && dateType != 0){
                putMap(dto, String.valueOf(dateType), map);
            }
            if(dto.getParam().contains("dateattribute") && HRStringUtils.isNotEmpty(dateAttribute)){
                putMap(dto, dateAttribute, map);
            }
            // Applied even when timeBucketPosition is null, as it is from the date-only overloads;
            // putMap decides how a null compares.
            if(dto.getParam().contains("timebucketposition")){
                putMap(dto, timeBucketPosition, map);
            }
        }
        return getResult(conditionExpressStr,map);
    }

    /**
     * Normalises the expression before evaluating it: spaces are removed, "and" becomes & and "or"
     * becomes |, then each condition name is replaced by 1 or 0. Characters other than ( ) & | 0 1
     * are skipped by the parser, so a name left unreplaced has no effect. Example: "(c1 or c2) and
     * c3" with c1 false, c2 true and c3 false becomes "(0|1)&0", which evaluates to false.
     */
    public static boolean getResult(String expression, Map<String, Boolean> params) {
        expression = expression.replaceAll(" +", "").replaceAll("and", "&").replace("or", "|");
        Set<Map.Entry<String, Boolean>> entrySet = params.entrySet();
        for (Map.Entry<String, Boolean> entry : entrySet) {
            expression = expression.replace(entry.getKey(), entry.getValue() ? "1" : "0");
        }

        int pro = pro(expression.toCharArray(), 0);
        // Bit 0x8000000 of the packed value is the truth flag; the lower bits carry a position.
        return (pro & 0x8000000) != 0;
    }

    /**
     * Evaluates a string that already holds only 0, 1, &, | and parentheses; e.g. "1&(0|1)" gives
     * true.
     */
    public static boolean get(String expression){
        int pro = pro(expression.toCharArray(), 0);
        return (pro & 0x8000000) != 0;
    }

    /**
     * Evaluates one nesting level from beginIdx, left to right. It returns the truth flag OR'ed
     * with the index where it stopped: the closing parenthesis for a nested call, or the length at
     * the top level. This packing needs the expression to be shorter than 0x8000000 characters.
     * culResult holds the running value and preSign the last operator seen, so a 1 after | sets
     * true and a 0 after & sets false, while other pairings leave the value unchanged.
     */
    private static int pro(char[] arr,int beginIdx){
        int culResult = 0x8000000;
        char preSign = '&';
        int len = arr.length;
        int idx;
        for(idx = beginIdx;idx < len;idx++){
            char c = arr[idx];
            if(c == ')') {
                return (culResult | idx);
            }else if(c == '('){
                // The nested result is unpacked with the flag mask and its inverse, then treated
                // as a single 1 or 0 digit. idx jumps to the matching ')' so the loop resumes just
                // after it.
                int pro = pro(arr, idx + 1);
                int subAns = pro & 0x8000000;
                int newIdx =  pro & 0xf7ffffff;
                c = subAns == 0 ? '0' : '1';
                idx = newIdx;
            }
            // Short-circuits: once the value is true, | skips to just before the end of this
            // level, so the next step hits its ')' and returns; once the value is false, & skips
            // to just before the next | of this level, or its end. Example: in "1|(0&0)" the
            // group is never parsed and the result is true.
            if(c == '|'){
                preSign = c;
                if(culResult != 0){
                    idx = getIdx4CurLevel(arr,idx + 1,false) - 1;
                }
            }else if(c == '&'){
                preSign = c;
                if(culResult == 0){
                    idx = getIdx4CurLevel(arr,idx + 1,true) - 1;
                }
            }else if(c == '1'){
                if(preSign == '|'){
                    culResult = 0x8000000;
                }
            }else if(c == '0'){
                if(preSign == '&'){
                    culResult = 0;
                }
            }
        }
        return culResult | idx;
    }

    /**
     * Finds the ')' that closes the level containing beginIdx by counting nested parentheses, or
     * returns the array length if that level is never closed. Example: in "(0&0))" from index 0 it
     * skips the inner pair and returns 5. With toNextOr, the first '|' of that level ends the scan
     * as well.
     */
    private static int getIdx4CurLevel(char[] arr,int beginIdx,boolean toNextOr){
        int len = arr.length;
        int count = 0;
        int idx = beginIdx;

        for(idx = beginIdx; idx < len;idx++){
            char c = arr[idx];
            if(c == '('){
                count++;
            }else if(c == ')'){
                if(count == 0){
                    return idx;
                }else{
                    count--;
                }
            }else if(toNextOr && c == '|' && count == 0){
                return idx;
            }
        }
        return idx;
    }

    /**
     * Returns FALSE when the interval or its shift is null or no rule is stored, unlike the
     * date-only lookup, which treats a missing rule as satisfied. The rule is looked up twice, in
     * valiteParam and again here, and the second read normally comes from the cache.
     */
    @Override
    public Boolean isSatisfyDateRange(String matchSource, TimeInterval interval, String metaNumber, Long pkId) {
        if(!valiteParam(interval, metaNumber, pkId)){
            return Boolean.FALSE;
        }
        Optional<String> option = getConditions(metaNumber, pkId);
        if(!option.isPresent()){
            return Boolean.FALSE;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("metaNumber = {}, pkId = {}, option = {}", metaNumber, pkId, option.get());
        }
        return isSatisfyDateRange(matchSource, interval, option.get());
    }

    /**
     * Builds the list of time buckets to test and drops those outside the overtime window. It then
     * routes matchSource "1" to matchBaseDate and any other value to matchCalculRule; either
     * passes if one bucket satisfies the rule. A null interval or an empty rule gives FALSE.
     */
    @Override
    public Boolean isSatisfyDateRange(String matchSource, TimeInterval interval, String condition) {

        if(interval == null || HRStringUtils.isEmpty(condition)){
            return Boolean.FALSE;
        }

        List<TimeIntervalResult> timeIntervalResultList = Lists.newArrayListWithExpectedSize(16);

        if (LOG.isDebugEnabled()) {
            LOG.debug("DateRangeServiceImpl.isSatisfyDateRange matchSource={}, getStartDate={}, getEndDate={}, getOtStartDate={} ,getOtEndDate={}",
                     matchSource, interval.getStartDate(), interval.getEndDate(), interval.getOtStartDate(), interval.getOtEndDate());
        }

        // Without bucket conditions or full interval dates, one synthetic bucket stands for the
        // whole interval. It has no start or end, so the overtime filter keeps it. The interval's
        // shift must be non-null on this path.
        if(! isNeedQueryShiftSplitSimple(interval,condition)){
            if (LOG.isDebugEnabled()) {
                LOG.debug("DateRangeServiceImpl.isSatisfyDateRange isNeedQueryShiftSplitSimple = false,matchSource={} ", matchSource);
            }
            TimeIntervalResult timeIntervalResult = new TimeIntervalResult();
            Shift shiftSpec = interval.getShiftSpec();
            timeIntervalResult.setShiftSpec(shiftSpec);
            timeIntervalResult.setDateType(interval.getDateType());
            timeIntervalResult.setDateAttribute(interval.getDateAttribute());
            // A day-off shift whose off-non-plan flag is set is labelled as non-plan time in both
            // position and property, so bucket conditions can still be tested against it.
            if(shiftSpec.getOffNonPlan() && shiftSpec.isOff()){
                timeIntervalResult.setTimeBucketPosition(TimeBucketPositionEnum.NON_PLAN_TIME.getCode());
                timeIntervalResult.setShiftTimeBucketProperty(ShiftTimeBucketPropertyEnum.NON_PLAN_TIME.getCode());
            }
            timeIntervalResultList.add(timeIntervalResult);
        } else{
            if(interval.getStartDate() == null || interval.getEndDate() == null || (interval.getOtStartDate() == null && interval.getOtEndDate() == null)){
                return Boolean.FALSE;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("timeIntervalResultList invoke:interval = {} ,rosterDate={}, condition={}",
                        matchSource, interval, interval.getShiftSpec().getId(), condition);
            }
            // shiftSplitSimple of IShiftSplitService, reached through WTCServiceHelper, receives
            // the whole interval and returns its time buckets. An empty or null list leads to
            // FALSE below.
            timeIntervalResultList = (List<TimeIntervalResult>) WTCServiceHelper.invokeBizService("wtc", "wtes",
                    I_SHIFT_SPLIT_SERVICE, SHIFT_SPLIT_SIMPLE, interval);
        }

        if(CollectionUtils.isEmpty(timeIntervalResultList)){
            return Boolean.FALSE;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("timeIntervalResult.getTimeBucketPosition = {}", timeIntervalResultList.stream().map(TimeIntervalResult::getTimeBucketPosition).collect(Collectors.toList()));
        }
        List<TimeIntervalResult> afterFilterOTTime = filterNotInOTTime(timeIntervalResultList,interval);

        if (HRStringUtils.equals(matchSource, "1")) {
            return matchBaseDate(afterFilterOTTime, interval, condition);
        }

        return matchCalculRule(afterFilterOTTime, interval, condition);
    }

    /**
     * Works on a copy, so the caller's list is untouched. A bucket is removed when it ends at or
     * before the overtime start or starts at or after the overtime end; buckets lacking a start or
     * end are kept. Example: overtime 18:00–20:00 drops a 17:00–18:00 bucket and keeps
     * 19:00–21:00.
     */
    private List<TimeIntervalResult> filterNotInOTTime(List<TimeIntervalResult> timeIntervalResultList, TimeInterval interval) {
        List<TimeIntervalResult> intervalResults = Lists.newArrayListWithExpectedSize(10);
        intervalResults.addAll(timeIntervalResultList);
        Date otStartDate = interval.getOtStartDate();
        Date otEndDate = interval.getOtEndDate();
        Iterator<TimeIntervalResult> iterator = intervalResults.iterator();
        while (iterator.hasNext()) {
            TimeIntervalResult timeIntervalResult = iterator.next();
            Date startDate = timeIntervalResult.getIntervalStartDate();
            Date endDate = timeIntervalResult.getIntervalEndDate();
            if (startDate == null || endDate == null) {
                continue;
            }
            if ((otStartDate != null && endDate.getTime() <= otStartDate.getTime())
                    || (otEndDate != null && startDate.getTime() >= otEndDate.getTime())) {
                iterator.remove();
            }
        }

        return intervalResults;
    }

    /**
     * True only when the interval has start and end dates, at least one overtime date, the rule
     * parses, and some condition's param mentions timebucketposition or shifttimebucketproperty.
     * Only then is the shift split into buckets.
     */
    private boolean isNeedQueryShiftSplitSimple(TimeInterval interval, String conditionJson){
        if(interval.getStartDate() == null || interval.getEndDate() == null ||(interval.getOtStartDate() == null && interval.getOtEndDate() == null)){
           return false;
        }

        Optional<AccessDto> optional = getAccessDto(conditionJson);
        if(!optional.isPresent()){
            LOG.info("DateRangeServiceImpl.isNeedQueryShiftSplitSimple optional.isPresent() = false ");
            return false;
        }
        List<ConditionDto> conditionList = optional.get().getConditionList();
        List<ConditionDto> result = conditionList.stream()
                .filter(dto -> dto.getParam().contains("timebucketposition") || dto.getParam().contains("shifttimebucketproperty"))
                .collect(Collectors.toList());
        if(CollectionUtils.isEmpty(result)){
            LOG.info("DateRangeServiceImpl.isNeedQueryShiftSplitSimple result.isEmpty = true ");
            return false;
        }
        return true;
    }

    /**
     * Besides null checks on the interval and its shift, requires a stored rule for the meta
     * number and id; the caller fetches that rule again.
     */
    private boolean valiteParam(TimeInterval interval, String metaNumber, Long pkId){

        if(interval == null){
            return false;
        }

        Optional<String> option = getConditions(metaNumber,pkId);
        if(!option.isPresent()){
            return false;
        }
        if(interval.getShiftSpec() == null){
            return false;
        }
        if (LOG.isDebugEnabled()) {

            LOG.debug("input param:interval={}, shiftId = {}, metaNumber={} ,pkId = {}", interval, interval.getShiftSpec().getId(),
					metaNumber, pkId);
        }
        return true;
    }

    /**
     * Tests each bucket with the interval's date type and attribute plus that bucket's time bucket
     * position only. The first bucket that passes ends the loop with true.
     */
    private boolean matchBaseDate(List<TimeIntervalResult> timeIntervalResultList, TimeInterval interval, String conditionJson){
        for (TimeIntervalResult timeIntervalResult : timeIntervalResultList){
            if (LOG.isDebugEnabled()) {
                LOG.debug("matchBaseDate query result:timeBucketPosition = {}", timeIntervalResult.getTimeBucketPosition());
            }

            boolean isMatch = matchDateRange(interval.getDateType(),interval.getDateAttribute(),conditionJson,timeIntervalResult.getTimeBucketPosition());
            if(isMatch){
                return true;
            }
        }
        return false;
    }

    /**
     * Date-type pattern conditions are resolved once for the whole interval, since each needs a
     * database load. Every bucket is then tested with the full set of inputs, the first passing
     * bucket returns true, and an unparsable rule returns false.
     */
    private boolean matchCalculRule(List<TimeIntervalResult> timeIntervalResultList, TimeInterval interval, String conditionJson){

        Optional<AccessDto> optional = getAccessDto(conditionJson);
        if(!optional.isPresent()){
            LOG.info("DateRangeServiceImpl.matchCalculRule ioptional.isPresent() = false ");
            return false;
        }
        Map<String, Boolean> timebucketPositionMap = matchTimebucketPosition(optional.get(), interval);

        for (TimeIntervalResult timeIntervalResult : timeIntervalResultList){

            if (LOG.isDebugEnabled()) {
                LOG.debug("matchCalculRule query result:timeBucketPosition = {}, shiftTimeBucketProperty = {}",
                        timeIntervalResult.getTimeBucketPosition(), timeIntervalResult.getShiftTimeBucketProperty());
            }

            boolean isMatch = matchDateRange(timeIntervalResult, optional.get(),timebucketPositionMap,interval);
            if(isMatch){
                return true;
            }
        }

        LOG.info("DateRangeServiceImpl.matchCalculRule result = false ");
        return false;
    }

    /**
     * Uses the same cache-then-query lookup as the meta-number overload, but reports a missing row
     * as empty instead of TRUE.
     */
    private static Optional<String> getConditions(String metaNumber, Long pkId) {
        String conditionJson = appCache.get(metaNumber + pkId, String.class);

        if (HRStringUtils.isEmpty(conditionJson)) {
            DynamicObject dynamicObject =
                    serviceHelper.queryOne("conditions",
                            new QFilter[]{new QFilter("metanumber", "=", metaNumber), new QFilter("basedataid", "=", pkId)});
            if (dynamicObject == null) {
                return Optional.empty();
            } else {
                conditionJson = dynamicObject.getString("conditions");
                appCache.put(metaNumber + pkId, conditionJson);
            }
        }

        return Optional.of(conditionJson);
    }

    /**
     * Evaluates the rule for one bucket. Date type and attribute come from the interval, the off
     * flag and shift from the interval's shift, position and property from the bucket, and pattern
     * results from the precomputed map. Each keyword is matched as a substring of the param, and
     * later branches overwrite earlier ones for the same name.
     */
    private Boolean matchDateRange(TimeIntervalResult intervalResult, AccessDto accessDto,Map<String,Boolean> timebucketPositionMap, TimeInterval interval) {
        List<ConditionDto> conditionList = accessDto.getConditionList();
        String conditionExpressStr = accessDto.getConditionExpressStr();
        Map<String, Boolean> map = Maps.newHashMapWithExpectedSize(16);

        Long dateType = interval.getDateType();
        String dateAttribute = interval.getDateAttribute();
        String timeBucketPosition = intervalResult.getTimeBucketPosition();
        String shiftTimeBucketProperty = intervalResult.getShiftTimeBucketProperty();

        Shift shiftSpec = interval.getShiftSpec();
        // The off flag is compared as the text "true" or "false", and a missing shift counts as
        // "false".
        String isOff = shiftSpec == null ? Boolean.FALSE.toString() : Boolean.valueOf(shiftSpec.isOff()).toString();
        for (ConditionDto dto : conditionList) {
            map.put(dto.getName(), Boolean.TRUE);

            if(dto.getParam().contains("datetype") && dateType != null && dateType != 0){
                putMap(dto, String.valueOf(dateType), map);
            }
            if(dto.getParam().contains("dateattribute") && HRStringUtils.isNotEmpty(dateAttribute)){
                putMap(dto, dateAttribute, map);
            }
            // Runs after the datetype branch because "datetypepattern" also contains "datetype";
            // it then replaces that comparison with the precomputed pattern result.
            if(dto.getParam().contains("datetypepattern")){
                map.put(dto.getName(), timebucketPositionMap.getOrDefault(dto.getName(), Boolean.FALSE));
            }
            if(dto.getParam().contains("off") && shiftSpec != null){
                putMap(dto, isOff,map);
            }
            // The shift is compared by its boId text, and only when the shift's id is nonzero.
            if(dto.getParam().contains("shiftspec") && shiftSpec != null && shiftSpec.getId() != 0){
                putMap(dto,String.valueOf(shiftSpec.getBoId()),map);
            }
            if (dto.getParam().contains("timebucketposition")) {
                putMap(dto, timeBucketPosition, map);
            }
            if (dto.getParam().contains("shifttimebucketproperty")) {
                putMap(dto, shiftTimeBucketProperty, map);
            }
        }

        return getResult(conditionExpressStr,map);
    }

    /**
     * Resolves every datetypepattern condition against the roster date and the overtime start and
     * end, keyed by condition name. Conditions whose pattern record is missing get no entry.
     */
    private Map<String,Boolean> matchTimebucketPosition(AccessDto accessDto, TimeInterval interval){

        List<ConditionDto> conditionList = accessDto.getConditionList();
        List<ConditionDto> result = conditionList.stream()
                .filter(dto -> dto.getParam().contains("datetypepattern"))
                .collect(Collectors.toList());

        Map<String, Boolean> map = Maps.newHashMapWithExpectedSize(16);

        for(ConditionDto conditionDto : result){
            if(conditionDto.getParam().contains("datetypepattern")){
                putTimebucketPositionMap(map,conditionDto,WTCDateUtils.toLocalDate(interval.getRosterDate()),
                        WTCDateUtils.toLocalDateTime(interval.getOtStartDate()),
                        WTCDateUtils.toLocalDateTime(interval.getOtEndDate())
                );
            }
        }

        return map;
    }

    /**
     * Any parse exception is logged and turned into empty. A null parse result would make
     * Optional.of throw, and the same catch turns that into empty as well.
     */
    private Optional<AccessDto> getAccessDto(String conditionJson){
        try {
            return Optional.of(SerializationUtils.fromJsonString(conditionJson,AccessDto.class));
        } catch (Exception e) {
            LOG.warn("JsonProcessingException:",e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * The condition's value must be the numeric id of a wtbd_datetypeper record, or parseLong
     * throws. A missing record stores nothing, datatype 2 is tested with fixIntersect, datatype 3
     * with weekIntersect, and any other datatype stores false.
     */
    private void putTimebucketPositionMap(Map<String, Boolean> map, ConditionDto dto , LocalDate shiftDate, LocalDateTime startTime, LocalDateTime endTime) {

        Boolean flag = Boolean.FALSE;
        String value = dto.getValue();
        DynamicObject dynamicObject = service.loadDynamicObject(new QFilter("id", "=", Long.parseLong(value)));
        if (dynamicObject == null) return;

        if (LOG.isDebugEnabled()) {
            LOG.debug("dynamicObject.id = {}", dynamicObject.get("id"));
        }
        String datatype = dynamicObject.getString("datatype");
        if (HRStringUtils.equals(datatype, "2")) { // 固定日期
            flag = fixIntersect(startTime, endTime, shiftDate, dynamicObject);
        } else if (HRStringUtils.equals(datatype, "3")) { // 周期模板
            flag = weekIntersect(startTime, endTime, shiftDate, dynamicObject);
        }
        map.put(dto.getName(), flag);
    }


    /**
     * Each fixed row gives a window in seconds after midnight of the shift date; a tag of C moves
     * that end one day later and Q one day earlier. Example: begintime 79200 untagged and endtime
     * 21600 tagged C give 22:00 on the shift date to 06:00 the next day. The first row whose
     * window overlaps the overtime returns true, and no rows give false.
     */
    private boolean fixIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate, DynamicObject dynamicObject) {

        boolean flag = false;

        DynamicObjectCollection fixtimeentity = dynamicObject.getDynamicObjectCollection("fixtimeentity");
        for (DynamicObject fixtime : fixtimeentity) {
            String stagdate = fixtime.getString("stagdate");
            int begintime = fixtime.getInt("begintime");
            String etagdate = fixtime.getString("etagdate");
            int endtime = fixtime.getInt("endtime");

            LocalDateTime enableStart = shiftDate.atStartOfDay().plusSeconds(begintime);
            LocalDateTime enableEnd = shiftDate.atStartOfDay().plusSeconds(endtime);

            if (stagdate.equals("C")) {
                enableStart = enableStart.plusDays(1);
            } else if (stagdate.equals("Q")) {
                enableStart = enableStart.plusDays(-1);
            }

            if (etagdate.equals("C")) {
                enableEnd = enableEnd.plusDays(1);
            } else if (etagdate.equals("Q")) {
                enableEnd = enableEnd.plusDays(-1);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("enableStart={}, enableEnd={}, startTime={}, endTime{}", enableStart, enableEnd, startTime, endTime);
            }
            flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
            if (flag) {
                break;
            }
        }

        return flag;
    }

    /**
     * Picks enabled week-entry rows whose weekday text equals the shift date's ISO day number, 1
     * for Monday to 7 for Sunday. Only the first such row is used, and no row gives false.
     */
    private boolean weekIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate, DynamicObject dynamicObject) {

        boolean flag = false;

        DayOfWeek dayOfWeek = shiftDate.getDayOfWeek();
        DynamicObjectCollection weekentry = dynamicObject.getDynamicObjectCollection("weekentry");
        List<DynamicObject> dayenable = weekentry.stream().filter(e -> e.getBoolean("dayenable")
                && e.getString("weekday").equals(String.valueOf(dayOfWeek.getValue()))).collect(Collectors.toList());

        if (!CollectionUtils.isEmpty(dayenable)) {

            DynamicObject currentWeekDay = dayenable.get(0);
            String timetype = currentWeekDay.getString("timetype");

            if (timetype.equals("1")) {//全天
                LocalDateTime enableStart = shiftDate.atStartOfDay();//当日0时
                LocalDateTime enableEnd = WTCDateUtils.toLocalDateTime(WTCDateUtils.getDayLastDate(WTCDateUtils.toDate(shiftDate)));//当日的最后时间

                flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
            } else {  //自定义
                flag = defineIntersect(startTime, endTime, shiftDate, currentWeekDay);
            }
        }
        return flag;
    }

    /**
     * Checks up to five custom slots, start1/end1 to start5/end5, each in seconds after midnight
     * of the shift date; e.g. 30600 becomes 08:30:00. It returns true at the first slot that
     * overlaps the overtime. A slot with both values at or below zero is treated as unset and
     * skipped, and each value must be below 86400, since atTime rejects hour 24.
     */
    private boolean defineIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate, DynamicObject currentWeekDay) {
        boolean flag = false;
        for (int i = 1; i <= 5; i++) {
            int startSecond = currentWeekDay.getInt("start" + i);
            int endSecond = currentWeekDay.getInt("end" + i);

            if (startSecond <= 0 && endSecond <= 0) {
                continue;
            }
            //时段开始时间
            LocalDateTime enableStart = shiftDate.atTime(startSecond / 3600, startSecond % 3600 / 60, startSecond % 3600 % 60);
            //时段结束时间
            LocalDateTime enableEnd = shiftDate.atTime(endSecond / 3600, endSecond % 3600 / 60, endSecond % 3600 % 60);

            flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
            if (flag) return flag;
        }
        return flag;
    }

    /**
     * Window and overtime bounds must all be non-null. The window must start strictly before the
     * overtime ends and must not end before it starts, so a window ending exactly at the overtime
     * start still counts. Example: window 08:00–12:00 overlaps overtime 12:00–14:00 but not
     * 06:00–08:00.
     */
    private boolean timeIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDateTime otStartTime, LocalDateTime otendTime) {
        return startTime != null && endTime != null && otStartTime != null && otendTime != null
                && startTime.isBefore(otendTime) && !endTime.isBefore(otStartTime);
    }
}
