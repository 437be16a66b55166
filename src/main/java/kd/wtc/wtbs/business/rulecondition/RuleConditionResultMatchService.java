/*
 * Evaluates rule conditions against a target value and folds the per-condition outcomes into one
 * boolean. Each condition carries a name, an operator code and a configured value. A matcher
 * chosen by the field's data type compares the target value with the condition and writes true or
 * false under the condition's name into a result map supplied by the caller. Callers get a matcher
 * from getParamMatchFunc or getParamMatchConsumer, run it for every condition into the same map,
 * and then pass that map with the rule's and/or expression to getMatchResult. The result map is
 * the only state these steps share, apart from parsed value sets that are cached back onto the
 * condition objects.
 */
package kd.wtc.wtbs.business.rulecondition;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.daterange.access.RuleMatchParam;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.business.personfilter.enums.RuleParamTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 规则条件结果匹配
 */
public class RuleConditionResultMatchService {
    private static final Log LOG = LogFactory.getLog(RuleConditionResultMatchService.class);

    /**
     * Dispatch table for the three-argument matchers, keyed by the type code after aliasing. In
     * this form the dynamic-object matcher is given an empty admin-org map, so its
     * sub-organisation operator records false.
     */
    private static final Map<String, ThreeFunction<ConditionDto, Object, Map<String, Boolean>>> PARAMTYPE_FUNCTION_MAP
            = ImmutableMapUtil.of(
            //内容项
            RuleParamTypeEnum.DYNAMICOBJECT.getValue(), RuleConditionResultMatchService::matchDynamicObject,
            RuleParamTypeEnum.MUL_DYNAMICOBJECT.getValue(), RuleConditionResultMatchService::matchMulDynamicObject,
            RuleParamTypeEnum.BOOLEAN.getValue(), RuleConditionResultMatchService::matchBoolean,
            RuleParamTypeEnum.DATE.getValue(), RuleConditionResultMatchService::matchDate,
            RuleParamTypeEnum.STRING.getValue(), RuleConditionResultMatchService::matchString,
            RuleParamTypeEnum.NUMBER.getValue(), RuleConditionResultMatchService::matchNumber,
            RuleParamTypeEnum.ENUM.getValue(), RuleConditionResultMatchService::matchEnum,
            RuleParamTypeEnum.MUL_ENUM.getValue(), RuleConditionResultMatchService::matchMulEnum
    );
    /**
     * Uses the same keys as the table above, but each entry takes a RuleMatchParam. Only the
     * dynamic-object entry uses the admin-org structure data carried in that object; the other
     * entries unpack the dto, target and map and delegate to their three-argument overloads.
     */
    private static final Map<String, Consumer<RuleMatchParam>> PARAMTYPE_FUNCTION_CONTEXT
            = ImmutableMapUtil.of(
            //内容项
            RuleParamTypeEnum.DYNAMICOBJECT.getValue(), RuleConditionResultMatchService::matchDynamicObject,
            RuleParamTypeEnum.MUL_DYNAMICOBJECT.getValue(), RuleConditionResultMatchService::matchMulDynamicObject,
            RuleParamTypeEnum.BOOLEAN.getValue(), RuleConditionResultMatchService::matchBoolean,
            RuleParamTypeEnum.DATE.getValue(), RuleConditionResultMatchService::matchDate,
            RuleParamTypeEnum.STRING.getValue(), RuleConditionResultMatchService::matchString,
            RuleParamTypeEnum.NUMBER.getValue(), RuleConditionResultMatchService::matchNumber,
            RuleParamTypeEnum.ENUM.getValue(), RuleConditionResultMatchService::matchEnum,
            RuleParamTypeEnum.MUL_ENUM.getValue(), RuleConditionResultMatchService::matchMulEnum
    );

    //获取参数的函数式
    public static ThreeFunction<ConditionDto, Object, Map<String, Boolean>> getParamMatchFunc(String paramType) {
        // An empty type code returns null rather than throwing, so callers must check the result
        // for null.
        if (HRStringUtils.isEmpty(paramType)) {
            return null;
        }
        // 部分数据库字段格式的值，暂时现按照某一类型匹配
        if (RuleParamTypeEnum.ADMINORG.getValue().equals(paramType)
                || RuleParamTypeEnum.BASEDATA.getValue().equals(paramType)) {
            // Admin-org and base-data values share the single-object matcher, multi admin-org
            // values use the multi-object matcher, and the OTHER type is compared as text.
            paramType = RuleParamTypeEnum.DYNAMICOBJECT.getValue();
        } else if (RuleParamTypeEnum.MUL_ADMINORG.getValue().equals(paramType)) {
            paramType = RuleParamTypeEnum.MUL_DYNAMICOBJECT.getValue();
        } else if (RuleParamTypeEnum.OTHER.getValue().equals(paramType)) {
            // 其他作为字符串处理
            paramType = RuleParamTypeEnum.STRING.getValue();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.getParamMatchFunc,数据类型：{}", paramType);
        }
        // An unknown code also returns null here, whereas getParamMatchConsumer throws for it.
        return PARAMTYPE_FUNCTION_MAP.get(paramType);
    }

    /**
     * Applies the same type aliasing as getParamMatchFunc but returns a consumer over
     * RuleMatchParam. An empty code still returns null, while a code with no entry throws a
     * KDBizException with a localized message.
     */
    public static Consumer<RuleMatchParam> getParamMatchConsumer(String paramType) {
        if (HRStringUtils.isEmpty(paramType)) {
            return null;
        }
        // 部分数据库字段格式的值，暂时现按照某一类型匹配
        if (RuleParamTypeEnum.ADMINORG.getValue().equals(paramType)
                || RuleParamTypeEnum.BASEDATA.getValue().equals(paramType)) {
            paramType = RuleParamTypeEnum.DYNAMICOBJECT.getValue();
        } else if (RuleParamTypeEnum.MUL_ADMINORG.getValue().equals(paramType)) {
            paramType = RuleParamTypeEnum.MUL_DYNAMICOBJECT.getValue();
        } else if (RuleParamTypeEnum.OTHER.getValue().equals(paramType)) {
            // 其他作为字符串处理
            paramType = RuleParamTypeEnum.STRING.getValue();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.getParamMatchFunc,数据类型：{}", paramType);
        }
        Consumer<RuleMatchParam> ruleMatchParamConsumer = PARAMTYPE_FUNCTION_CONTEXT.get(paramType);
        if (ruleMatchParamConsumer == null) {
            LOG.warn("RuleConditionResultMatchService.getParamMatchConsumer unSupport type");
            throw new KDBizException(ResManager.loadKDString("不支持的类型。", "RuleConditionResultMatchService_1", "wtc-wtbs-business", new Object[0]));
        }
        return ruleMatchParamConsumer;
    }

    /**
     * 根据表达式和匹配结果计算最终匹配结果
     * @param conditionExpressStr 表达式 例：101 and 100 or 102 and (103 or 104)
     * @param resultMap 每个表达式结果 key：表达式 value:匹配结果
     * @return 表达式的整体结果
     */
    public static boolean getMatchResult(String conditionExpressStr, Map<String, Boolean> resultMap) {
        // Turns the expression into single-character operators: all spaces are removed, every
        // "and" becomes "&" and every "or" becomes "|". For example, "101 and (102 or 103)"
        // becomes "101&(102|103)".
        conditionExpressStr = conditionExpressStr.replaceAll(" +", "")
                .replaceAll("and", "&").replace("or", "|");
        Set<Map.Entry<String, Boolean>> entrySet = resultMap.entrySet();
        // Each condition name is then replaced in the text by its outcome digit. With 101=true,
        // 102=false and 103=true, the example above becomes "1&(0|1)".
        for (Map.Entry<String, Boolean> entry : entrySet) {
            conditionExpressStr = conditionExpressStr
                    .replace(entry.getKey(), entry.getValue() ? "1" : "0");
        }

        // evaluate packs the outcome into bit 27 and the stop index into the lower bits, so only
        // the flag bit is tested here. An empty expression keeps the initial value, which is true.
        int evalResult = evaluate(conditionExpressStr.toCharArray(), 0);
        boolean result = (evalResult & (1 << 27)) != 0;
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.getMatchResult,表达式：{},整体结果：{}", conditionExpressStr, result);
        }
        return result;
    }

    /**
     * 内容项类型：动态对象字段
     */
    public static void matchDynamicObject(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        // Wraps the arguments in a RuleMatchParam with an empty admin-org map. Through this entry
        // point, IS_OR_IS_SUB finds no structure numbers and records false.
        RuleMatchParam ruleMatchParam = new RuleMatchParam();
        ruleMatchParam.setDto(dto);
        ruleMatchParam.setTargetParam(param);
        ruleMatchParam.setResultMap(resultMap);
        ruleMatchParam.setRuleMatchAdminOrgInfos(Collections.emptyMap());
        RuleConditionResultMatchService.matchDynamicObject(ruleMatchParam);
    }

    public static void matchDynamicObject(RuleMatchParam ruleMatchParam) {
        // A null param throws, while a missing result map makes the call do nothing.
        if (!preHandleParam(ruleMatchParam)) {
            return;
        }
        Object param = ruleMatchParam.getTargetParam();
        ConditionDto dto = ruleMatchParam.getDto();
        Map<String, Boolean> resultMap = ruleMatchParam.getResultMap();
        // A null target stays null, and the text "0" is also turned into null just below, so an id
        // of 0 is compared as if no value were present.
        String convertParam = param == null ? null : String.valueOf(param);
        // 0 表示没有值(合法的判空逻辑)
        if ("0".equals(convertParam)) {
            convertParam = null;
        }
        String operators = dto.getOperators();
        RuleOperatorEnum op = RuleOperatorEnum.getEnum(operators);
        if (op == RuleOperatorEnum.IS_OR_IS_SUB) {
            String name = dto.getName();
            // The hierarchy test reads the raw target rather than convertParam, so the "0" mapping
            // above does not apply to it.
            resultMap.put(name, matchSub(ruleMatchParam));
        } else {
            // 字符串类型通用匹配
            strCommonMatch(dto, convertParam, resultMap);
        }
    }

    /**
     * Returns true when the target org is one of the condition's orgs or lies beneath one of them,
     * judged by structure numbers in ruleMatchAdminOrgInfos, which maps org id to structure
     * number. Any missing input gives false.
     */
    private static boolean matchSub(RuleMatchParam ruleMatchParam) {
        if (ruleMatchParam == null) {
            return false;
        }
        // 目标组织是否为条件中的组织或其下级组织
        Map<Long, String> ruleMatchAdminOrgInfos = ruleMatchParam.getRuleMatchAdminOrgInfos();
        ConditionDto dto = ruleMatchParam.getDto();
        Object targetParam = ruleMatchParam.getTargetParam();
        if (dto == null || WTCCollections.isEmpty(ruleMatchAdminOrgInfos) || targetParam == null) {
            return false;
        }
        Set<Long> objectIdSet = new HashSet<>(16);
        // Condition org ids come from the cached id set, or from comma-splitting objectId when
        // that set is empty. Blank parts are dropped, and every other part must parse as a long,
        // or NumberFormatException propagates.
        Set<String> objectIdList = dto.getObjectIdList();
        if (WTCCollections.isEmpty(objectIdList)) {
            objectIdList = convertStr2ListByComma(dto.getObjectId());
        }
        objectIdSet.addAll(objectIdList.stream()
                .filter(HRStringUtils::isNotEmpty).map(Long::parseLong).collect(Collectors.toList()));
        // The target is parsed the same way from its string form. A target that has no structure
        // number cannot match.
        Long targetId = Long.parseLong(targetParam.toString());
        String targetAdminOrgStruNum = ruleMatchAdminOrgInfos.get(targetId);
        if (HRStringUtils.isEmpty(targetAdminOrgStruNum)) {
            return false;
        }
        // Uses a prefix test: a target numbered "0102" matches a condition org numbered "01".
        // Condition orgs that have no structure number are skipped.
        for (Long dtoAdminOrgBoId : objectIdSet) {
            String dtoAdminOrgStruNum = ruleMatchAdminOrgInfos.get(dtoAdminOrgBoId);
            if (HRStringUtils.isEmpty(dtoAdminOrgStruNum)) {
                continue;
            }
            // 包含其子组织
            if (targetAdminOrgStruNum.startsWith(dtoAdminOrgStruNum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws with the localized empty-parameter tip when the param is null. Reports false when
     * there is no result map to write into, which tells the caller to skip matching.
     */
    private static boolean preHandleParam(RuleMatchParam ruleMatchParam) {
        if (ruleMatchParam == null) {
            throw new KDBizException(getIllegalParameterTip());
        }
        if (ruleMatchParam.getResultMap() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 内容项类型：多选动态对象字段
     */
    public static void matchMulDynamicObject(ConditionDto dto, Object params, Map<String, Boolean> resultMap) {
        // Turns the target into a set of strings. A List has each element converted with
        // String.valueOf, any other non-null value is split on commas without trimming, and null
        // gives an empty set. For example, "5,7,5" gives {"5","7"}.
        Set<String> convertParams = new HashSet<>(16);
        if (params instanceof List) {
            List<Object> list = (List<Object>) params;
            if (WTCCollections.isNotEmpty(list)) {
                convertParams = list.stream().map(String::valueOf).collect(Collectors.toSet());
            }
        } else if (params != null) {
            String paramStr = String.valueOf(params);
            convertParams = Sets.newHashSet(paramStr.split(","));
        }
        mulCommonMatch(dto, convertParams, resultMap);
    }

    public static void matchMulDynamicObject(RuleMatchParam ruleMatchParam) {
        if (ruleMatchParam == null) {
            return;
        }
        RuleConditionResultMatchService.matchMulDynamicObject(ruleMatchParam.getDto(),
                ruleMatchParam.getTargetParam(), ruleMatchParam.getResultMap());
    }

    /**
     * 内容项类型：布尔型字段
     */
    public static void matchBoolean(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        // Null counts as "false", and 0 or 1 become "false" or "true". Other values keep their own
        // text, so for EQUAL to match, the configured value must be spelled the same way.
        String convertParams = param == null ? Boolean.FALSE.toString() : getBooleanString(param);
        strCommonMatch(dto, convertParams, resultMap);
    }

    public static void matchBoolean(RuleMatchParam ruleMatchParam) {
        if (ruleMatchParam == null) {
            return;
        }
        RuleConditionResultMatchService.matchBoolean(ruleMatchParam.getDto(),
                ruleMatchParam.getTargetParam(), ruleMatchParam.getResultMap());
    }

    /**
     * 内容项类型：日期型字段
     */
    public static void matchDate(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        String name = dto.getName();
        String operators = dto.getOperators();
        RuleOperatorEnum op = RuleOperatorEnum.getEnum(operators);
        String value = dto.getValue();
        String dateFormat = dto.getDateFormat();
        // Both sides are read with the condition's date format, or yyyy-MM-dd when none is set.
        // Values that are neither a String nor a Date give null.
        Date valueDate = getParamOfDate(value, dateFormat);
        Date paramDate = getParamOfDate(param, dateFormat);
        // When there is no target date, only IS_NULL and NOT_EQUAL are satisfied. Every other
        // operator, including the relative ranges, records false.
        if (paramDate == null) {
            if (op == RuleOperatorEnum.IS_NULL || op == RuleOperatorEnum.NOT_EQUAL) {
                resultMap.put(name, true);
            } else {
                resultMap.put(name, false);
            }
            return;
        }
        // Relative operators compare dates truncated to midnight against today's midnight. The
        // absolute comparisons below use the parsed dates without truncation.
        Date paramDateZero = WTCDateUtils.getZeroDate(paramDate);
        Date todayDateZero = WTCDateUtils.getZeroDate(new Date());
        switch (op) {
            case EQUAL:
                // EQUAL and NOT_EQUAL compare the parsed instants directly, not the
                // midnight-truncated ones.
                resultMap.put(name, Objects.equals(paramDate, valueDate));
                break;
            case NOT_EQUAL:
                resultMap.put(name, !Objects.equals(paramDate, valueDate));
                break;
            case IS_NULL:
                resultMap.put(name, false);
                break;
            case IS_NOT_NULL:
                resultMap.put(name, true);
                break;
            case LESS_THAN:
                // When the configured date is missing, every absolute comparison counts as
                // satisfied. For example, a value on day 10 and a target on day 9 give LESS_THAN
                // true, because the value is after the target.
                resultMap.put(name, valueDate == null || valueDate.after(paramDate));
                break;
            case LESS_OR_EQUAL:
                resultMap.put(name, valueDate == null || !valueDate.before(paramDate));
                break;
            case LESS_OR_EQUALS_TODAY:
                // Today-relative bounds are inclusive, so a target dated today satisfies both
                // LESS_OR_EQUALS_TODAY and GREATER_OR_EQUALS_TODAY.
                resultMap.put(name, !todayDateZero.before(paramDateZero));
                break;
            case GREATER_THAN:
                resultMap.put(name, valueDate == null || paramDate.after(valueDate));
                break;
            case GREATER_OR_EQUAL:
                resultMap.put(name, valueDate == null || !paramDate.before(valueDate));
                break;
            case GREATER_OR_EQUALS_TODAY:
                resultMap.put(name, !paramDateZero.before(todayDateZero));
                break;
            case TODAY:
                resultMap.put(name, todayDateZero.equals(paramDateZero));
                break;
            case YESTERDAY:
                Date valueDateZero = WTCDateUtils.getBeforeDate(todayDateZero);
                resultMap.put(name, valueDateZero.equals(paramDateZero));
                break;
            case TOMORROW:
                valueDateZero = WTCDateUtils.getNextDate(todayDateZero);
                resultMap.put(name, valueDateZero.equals(paramDateZero));
                break;
            case THIS_WEEK:
                Date beginDayOfWeek = WTCDateUtils.getBeginDayOfWeek(todayDateZero);
                Date endDayOfWeek = WTCDateUtils.getEndDayOfWeek(todayDateZero);
                // Both ends are inclusive: the target must fall between the first and last day of
                // the current week, as WTCDateUtils defines them.
                resultMap.put(name, beginDayOfWeek.compareTo(paramDateZero) <= 0 && endDayOfWeek.compareTo(paramDateZero) >= 0);
                break;
            case LAST_WEEK:
                // Shifting today back seven days and taking that week's bounds gives the previous
                // week. NEXT_WEEK shifts forward seven days instead.
                valueDateZero = WTCDateUtils.getCustomDate(todayDateZero, -7);
                beginDayOfWeek = WTCDateUtils.getBeginDayOfWeek(valueDateZero);
                endDayOfWeek = WTCDateUtils.getEndDayOfWeek(valueDateZero);
                resultMap.put(name, beginDayOfWeek.compareTo(paramDateZero) <= 0 && endDayOfWeek.compareTo(paramDateZero) >= 0);
                break;
            case NEXT_WEEK:
                valueDateZero = WTCDateUtils.getCustomDate(todayDateZero, 7);
                beginDayOfWeek = WTCDateUtils.getBeginDayOfWeek(valueDateZero);
                endDayOfWeek = WTCDateUtils.getEndDayOfWeek(valueDateZero);
                resultMap.put(name, beginDayOfWeek.compareTo(paramDateZero) <= 0 && endDayOfWeek.compareTo(paramDateZero) >= 0);
                break;
            case THIS_MONTH:
                Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(todayDateZero);
                Date endDayOfMonth = WTCDateUtils.getEndDayOfMonth(todayDateZero);
                resultMap.put(name, beginDayOfMonth.compareTo(paramDateZero) <= 0 && endDayOfMonth.compareTo(paramDateZero) >= 0);
                break;
            case LAST_MONTH:
                // Month ranges use the month one before or after today, bounded inclusively by its
                // first and last day.
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, -1);
                beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(valueDateZero);
                endDayOfMonth = WTCDateUtils.getEndDayOfMonth(valueDateZero);
                resultMap.put(name, beginDayOfMonth.compareTo(paramDateZero) <= 0 && endDayOfMonth.compareTo(paramDateZero) >= 0);
                break;
            case NEXT_MONTH:
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, 1);
                beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(valueDateZero);
                endDayOfMonth = WTCDateUtils.getEndDayOfMonth(valueDateZero);
                resultMap.put(name, beginDayOfMonth.compareTo(paramDateZero) <= 0 && endDayOfMonth.compareTo(paramDateZero) >= 0);
                break;
            case LAST3MONTH:
                // The window runs from the same day three months back up to and including today.
                Date customMouth = WTCDateUtils.getCustomMouth(todayDateZero, -3);
                resultMap.put(name, customMouth.compareTo(paramDateZero) <= 0 && todayDateZero.compareTo(paramDateZero) >= 0);
                break;
            case NEXT3MONTH:
                customMouth = WTCDateUtils.getCustomMouth(todayDateZero, 3);
                // This window starts at today, inclusive, and ends before the date three months
                // ahead, which is excluded.
                resultMap.put(name, customMouth.compareTo(paramDateZero) > 0 && todayDateZero.compareTo(paramDateZero) <= 0);
                break;
            case THIS_QUARTER:
                Date startDayOfQuarter = WTCDateUtils.getStartDayOfQuarter(todayDateZero);
                Date endDayOfQuarter = WTCDateUtils.getEndDayOfQuarter(todayDateZero);
                resultMap.put(name, startDayOfQuarter.compareTo(paramDateZero) <= 0 && endDayOfQuarter.compareTo(paramDateZero) >= 0);
                break;
            case LAST_QUARTER:
                // The previous quarter is found by stepping three months back from today and
                // taking that quarter's start and end. NEXT_QUARTER steps three months forward
                // instead.
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, -3);
                startDayOfQuarter = WTCDateUtils.getStartDayOfQuarter(valueDateZero);
                endDayOfQuarter = WTCDateUtils.getEndDayOfQuarter(valueDateZero);
                resultMap.put(name, startDayOfQuarter.compareTo(paramDateZero) <= 0 && endDayOfQuarter.compareTo(paramDateZero) >= 0);
                break;
            case NEXT_QUARTER:
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, 3);
                startDayOfQuarter = WTCDateUtils.getStartDayOfQuarter(valueDateZero);
                endDayOfQuarter = WTCDateUtils.getEndDayOfQuarter(valueDateZero);
                resultMap.put(name, startDayOfQuarter.compareTo(paramDateZero) <= 0 && endDayOfQuarter.compareTo(paramDateZero) >= 0);
                break;
            case THIS_YEAR:
                Date beginDayOfYear = WTCDateUtils.getBeginDayOfYear(todayDateZero);
                Date endDayOfYear = WTCDateUtils.getEndDayOfYear(todayDateZero);
                resultMap.put(name, beginDayOfYear.compareTo(paramDateZero) <= 0 && endDayOfYear.compareTo(paramDateZero) >= 0);
                break;
            case LAST_YEAR:
                // Going twelve months back lands in the previous calendar year, whose first and
                // last days bound the range.
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, -12);
                beginDayOfYear = WTCDateUtils.getBeginDayOfYear(valueDateZero);
                endDayOfYear = WTCDateUtils.getEndDayOfYear(valueDateZero);
                resultMap.put(name, beginDayOfYear.compareTo(paramDateZero) <= 0 && endDayOfYear.compareTo(paramDateZero) >= 0);
                break;
            case NEXT_YEAR:
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, 12);
                beginDayOfYear = WTCDateUtils.getBeginDayOfYear(valueDateZero);
                endDayOfYear = WTCDateUtils.getEndDayOfYear(valueDateZero);
                resultMap.put(name, beginDayOfYear.compareTo(paramDateZero) <= 0 && endDayOfYear.compareTo(paramDateZero) >= 0);
                break;
            default:
                // Operators with no date meaning in this method are recorded as matched.
                defaultResult(name, resultMap);
                break;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.matchDate,displayParam:{},value:{};param:{},operators:{},result:{}",
                    dto.getDisplayParam(), value, param, operators, resultMap.get(name));
        }
    }

    public static void matchDate(RuleMatchParam ruleMatchParam) {
        if (ruleMatchParam == null) {
            return;
        }
        RuleConditionResultMatchService.matchDate(ruleMatchParam.getDto(),
                ruleMatchParam.getTargetParam(), ruleMatchParam.getResultMap());
    }

    /**
     * 内容项类型：字符串
     */
    public static void matchString(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        // A null target compares as an empty string, so for it CONTAINS of a nonempty value fails
        // and NOT_CONTAINS succeeds.
        String convertParam = param == null ? "" : String.valueOf(param);
        String name = dto.getName();
        String operators = dto.getOperators();
        RuleOperatorEnum op = RuleOperatorEnum.getEnum(operators);
        String value = dto.getValue();
        switch (op) {
            case CONTAINS:
                // Only the four substring operators are handled here. EQUAL, IS_NULL, IN and the
                // rest go to strCommonMatch through the default branch.
                resultMap.put(name, convertParam.contains(value));
                break;
            case NOT_CONTAINS:
                resultMap.put(name, !convertParam.contains(value));
                break;
            case STARTS_WITH:
                resultMap.put(name, convertParam.startsWith(value));
                break;
            case ENDS_WITH:
                resultMap.put(name, convertParam.endsWith(value));
                break;
            default:
                strCommonMatch(dto, convertParam, resultMap);
                break;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.matchString,displayParam:{},value:{};param:{},operators:{},result:{}",
                    dto.getDisplayParam(), value, param, operators, resultMap.get(name));
        }
    }

    public static void matchString(RuleMatchParam ruleMatchParam) {
        if (ruleMatchParam == null) {
            return;
        }
        RuleConditionResultMatchService.matchString(ruleMatchParam.getDto(),
                ruleMatchParam.getTargetParam(), ruleMatchParam.getResultMap());
    }

    /**
     * 内容项类型：数字型字段
     */
    public static void matchNumber(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        // A null target counts as zero, and so does an empty configured value below. Any other
        // text that is not a decimal number throws NumberFormatException.
        BigDecimal convertParam = param == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(param));
        String name = dto.getName();
        String operators = dto.getOperators();
        RuleOperatorEnum op = RuleOperatorEnum.getEnum(operators);
        String value = dto.getValue();
        BigDecimal valueDecimal = HRStringUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value);
        switch (op) {
            case EQUAL:
                // compareTo ignores scale, so "1.50" equals "1.5".
                resultMap.put(name, convertParam.compareTo(valueDecimal) == 0);
                break;
            case NOT_EQUAL:
                resultMap.put(name, convertParam.compareTo(valueDecimal) != 0);
                break;
            case LESS_THAN:
                resultMap.put(name, convertParam.compareTo(valueDecimal) < 0);
                break;
            case LESS_OR_EQUAL:
                resultMap.put(name, convertParam.compareTo(valueDecimal) <= 0);
                break;
            case GREATER_THAN:
                resultMap.put(name, convertParam.compareTo(valueDecimal) > 0);
                break;
            case GREATER_OR_EQUAL:
                resultMap.put(name, convertParam.compareTo(valueDecimal) >= 0);
                break;
            default:
                // Operators with no numeric meaning are recorded as matched.
                defaultResult(name, resultMap);
                break;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.matchNumber,displayParam:{},value:{};param:{},operators:{},result:{}",
                    dto.getDisplayParam(), value, param, operators, resultMap.get(name));
        }
    }

    public static void matchNumber(RuleMatchParam ruleMatchParam) {
        if (ruleMatchParam == null) {
            return;
        }
        RuleConditionResultMatchService.matchNumber(ruleMatchParam.getDto(),
                ruleMatchParam.getTargetParam(), ruleMatchParam.getResultMap());
    }

    /**
     * 内容项类型：枚举
     */
    public static void matchEnum(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        // Enum keys are compared as plain text, and a null target becomes an empty string.
        String convertParam = param == null ? "" : String.valueOf(param);
        strCommonMatch(dto, convertParam, resultMap);
    }

    public static void matchEnum(RuleMatchParam ruleMatchParam) {
        if (ruleMatchParam == null) {
            return;
        }
        RuleConditionResultMatchService.matchEnum(ruleMatchParam.getDto(),
                ruleMatchParam.getTargetParam(), ruleMatchParam.getResultMap());
    }

    /**
     * 内容项类型：多选枚举字段
     */
    public static void matchMulEnum(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        // String targets are split: "a,b" becomes {"a","b"} and "" becomes an empty set. A List
        // has each element converted with String.valueOf, and any other target, null included,
        // is matched as an empty set.
        Set<String> convertParams = new HashSet<>(16);
        if (param instanceof String) {
            String str = (String) param;
            if (HRStringUtils.isNotEmpty(str)) {
                convertParams = convertStr2ListByComma(str);
            }
        } else if (param instanceof List) {
            convertParams = ((List<Object>) param).stream().map(String::valueOf).collect(Collectors.toSet());
        }
        mulCommonMatch(dto, convertParams, resultMap);
    }

    public static void matchMulEnum(RuleMatchParam ruleMatchParam) {
        if (ruleMatchParam == null) {
            return;
        }
        RuleConditionResultMatchService.matchMulEnum(ruleMatchParam.getDto(),
                ruleMatchParam.getTargetParam(), ruleMatchParam.getResultMap());
    }

    /**
     * Single-value comparison shared by several types. It reads the operator and value from the
     * dto and writes one entry under the condition name.
     */
    private static void strCommonMatch(ConditionDto dto, String convertParam, Map<String, Boolean> resultMap) {
        String name = dto.getName();
        String operators = dto.getOperators();
        RuleOperatorEnum op = RuleOperatorEnum.getEnum(operators);
        String value = dto.getValue();
        switch (op) {
            case EQUAL:
                // EQUAL and NOT_EQUAL compare the converted target with the configured value as a
                // whole, without splitting it on commas.
                resultMap.put(name, HRStringUtils.equals(value, convertParam));
                break;
            case NOT_EQUAL:
                resultMap.put(name, !HRStringUtils.equals(value, convertParam));
                break;
            case IS_NULL:
                // IS_NULL and IS_NOT_NULL test only whether the converted target is empty; the
                // configured value is ignored.
                resultMap.put(name, HRStringUtils.isEmpty(convertParam));
                break;
            case IS_NOT_NULL:
                resultMap.put(name, HRStringUtils.isNotEmpty(convertParam));
                break;
            case IN:
                // IN tests membership in the comma-split configured value. With value "a,b,c", a
                // target of "b" matches but "ab" does not. An empty value gives an empty set, so
                // IN is false and NOT_IN is true.
                Set<String> valueSet = convertStr2ListByComma(dto);
                resultMap.put(name, valueSet.contains(convertParam));
                break;
            case NOT_IN:
                valueSet = convertStr2ListByComma(dto);
                resultMap.put(name, !valueSet.contains(convertParam));
                break;
            default:
                defaultResult(name, resultMap);
                break;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.strCommonMatch,displayParam:{},value:{};param:{},operators:{},result:{}",
                    dto.getDisplayParam(), value, convertParam, operators, resultMap.get(name));
        }
    }

    /**
     * Multi-value counterpart of strCommonMatch: it compares a set of target values with the
     * comma-split configured set.
     */
    private static void mulCommonMatch(ConditionDto dto, Set<String> convertParams, Map<String, Boolean> resultMap) {
        String name = dto.getName();
        String operators = dto.getOperators();
        RuleOperatorEnum op = RuleOperatorEnum.getEnum(operators);
        String value = dto.getValue();
        switch (op) {
            case IS_NULL:
                resultMap.put(name, WTCCollections.isEmpty(convertParams));
                break;
            case IS_NOT_NULL:
                resultMap.put(name, WTCCollections.isNotEmpty(convertParams));
                break;
            case IN:
                // IN requires a nonempty target set that lies wholly inside the configured set.
                // With configured "a,b,c", {"a","b"} matches, while {"a","d"} and an empty set do
                // not.
                Set<String> list = convertStr2ListByComma(dto);
                // 非空且全部存在
                boolean containsAll = WTCCollections.isNotEmpty(convertParams) && list.containsAll(convertParams);
                resultMap.put(name, containsAll);
                break;
            case NOT_IN:
                // NOT_IN succeeds when none of the target values is configured, so an empty target
                // set always matches it.
                list = convertStr2ListByComma(dto);
                // 都不存在
                boolean noneMatch = convertParams.stream().noneMatch(list::contains);
                resultMap.put(name, noneMatch);
                break;
            case MUL_EQUAL:
            case MUL_NOT_EQUAL:
                // Tests set equality: the sizes must be equal and every target value must be
                // configured. So {"b","a"} matches configured "a,b", but {"a"} does not.
                // MUL_NOT_EQUAL records the opposite outcome.
                list = convertStr2ListByComma(dto);
                resultMap.put(name, listEqual(list, convertParams) != (op == RuleOperatorEnum.MUL_NOT_EQUAL));
                break;
            default:
                // Unsupported operators are recorded as matched.
                defaultResult(name, resultMap);
                break;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.mulCommonMatch,displayParam:{},value:{};param:{},operators:{},result:{}",
                    dto.getDisplayParam(), value, convertParams, operators, resultMap.get(name));
        }
    }

    /**
     * Parses the configured value once and stores the resulting set on the dto, so later calls
     * with the same dto reuse it. An empty value returns an empty set without touching the cache.
     */
    private static Set<String> convertStr2ListByComma(ConditionDto dto) {
        String value = dto.getValue();
        if (HRStringUtils.isEmpty(value)) {
            return Collections.emptySet();
        }
        // An empty cached set is treated as not cached, and the value is parsed again.
        Set<String> valueList = dto.getValueList();
        if (WTCCollections.isEmpty(valueList)) {
            valueList = convertStr2ListByComma(value);
            dto.setValueList(valueList);
        }
        return valueList;
    }

    /**
     * Splits on commas without trimming. Duplicates collapse, and String.split drops trailing
     * empty parts, so "a,,b," gives {"a","","b"}.
     */
    public static Set<String> convertStr2ListByComma(String param) {
        if (HRStringUtils.isEmpty(param)) {
            return Collections.emptySet();
        }
        final String[] split = param.split(",");
        return Sets.newHashSet(split);
    }

    /**
     * Every unsupported operator counts as satisfied, so in an and-expression the other conditions
     * decide the outcome.
     */
    private static void defaultResult(String name, Map<String, Boolean> resultMap) {
        resultMap.put(name, true);
    }

    /**
     * For sets, equal size plus containment means the two sets have the same contents.
     */
    private static boolean listEqual(Set<String> list, Set<String> compareList) {
        boolean same = compareList.size() == list.size();
        if (same) {
            same = same && list.containsAll(compareList);
        }
        return same;
    }

    /**
     * Maps the text 0 and 1 to their boolean words and leaves anything else as its plain text.
     */
    private static String getBooleanString(Object param) {
        String str = String.valueOf(param);
        if ("0".equals(str)) {
            str = Boolean.FALSE.toString();
        } else if ("1".equals(str)) {
            str = Boolean.TRUE.toString();
        }
        return str;
    }

    /**
     * Only String and Date inputs produce a date. Both are read with the given format, or with
     * yyyy-MM-dd when the format is empty.
     */
    private static Date getParamOfDate(Object param, String dateFormat) {
        Date date = null;
        if (HRStringUtils.isEmpty(dateFormat)) {
            dateFormat = "yyyy-MM-dd";
        }
        if (param instanceof String) {
            date = WTCDateUtils.str2Date((String) param, dateFormat);
        } else if (param instanceof Date) {
            date = WTCDateUtils.date2date((Date) param, dateFormat);
        }
        // Logged at info level on every call, including calls that produce null.
        LOG.info("RuleConditionResultMatchService.getParamOfDate str2Date,param:{},dateFormat:{},result:{}",
                param, dateFormat, date);
        return date;
    }

    // 计算当前层级的表达式结果：第27位为结果标志，其余位为结束位置下标
    private static int evaluate(char[] arr, int beginIdx) {
        // The running result starts as true with a pending "&", so the first operand decides it
        // alone: "1" keeps it true and "0" makes it false.
        int result = 1 << 27;
        char preSign = '&';
        int idx = beginIdx;
        char ch;
        // Makes a single left-to-right pass. A digit updates the result according to preSign, "&"
        // and "|" only record the sign, and any other character is ignored.
        for (int i = arr.length; idx < i; ++idx) {
            ch = arr[idx];
            // A ")" ends this level. The caller reads its index from the low bits and continues
            // after it.
            if (ch == ')') {
                return result | idx;
            }
            if (ch != '(') {
                if (ch == '|') {
                    preSign = ch;
                    // Once the result is true, an "|" jumps to just before the closing bracket of
                    // this level or the end, and the loop increment then lands on it. For example,
                    // in "1|0&0" nothing after "|" is read, and the result is true.
                    if (result != 0) {
                        idx = getIdx4CurLevel(arr, idx + 1, false) - 1;
                    }
                } else if (ch == '&') {
                    preSign = ch;
                    // A false result followed by "&" skips to the next "|" of this level, or to
                    // its closing bracket or the end, so "0&1|1" reads only the last "1" and gives true.
                    if (result == 0) {
                        idx = getIdx4CurLevel(arr, idx + 1, true) - 1;
                    }
                } else if (ch == '1') {
                    if (preSign == '|') {
                        result = 1 << 27;
                    }
                } else if (ch == '0' && preSign == '&') {
                    // A "0" clears the result only after "&"; after "|" it changes nothing.
                    result = 0;
                }
            } else {
                // A "(" starts a recursive call on the inner level, beginning just after the
                // bracket.
                int subResult = evaluate(arr, idx + 1);
                // The flag bit gives the inner result, and the remaining bits give the index of
                // its ")", from which the loop resumes.
                int subBit = subResult & (1 << 27);
                int newIdx = subResult & ~(1 << 27);
                // The inner result is then treated at this level as a single digit operand.
                ch = subBit == 0 ? '0' : '1';
                idx = newIdx;
                // 同以上逻辑
                if (ch == '|') {
                    preSign = ch;
                    if (result != 0) {
                        idx = getIdx4CurLevel(arr, idx + 1, false) - 1;
                    }
                } else if (ch == '&') {
                    preSign = ch;
                    if (result == 0) {
                        idx = getIdx4CurLevel(arr, idx + 1, true) - 1;
                    }
                } else if (ch == '1') {
                    if (preSign == '|') {
                        result = 1 << 27;
                    }
                } else if (ch == '0' && preSign == '&') {
                    result = 0;
                }
            }
        }
        // At the end of input, idx equals the array length, and it is combined with the flag in
        // the same way as at a ")".
        return result | idx;
    }

    /**
     * Returns the index of the first ")" that closes the current level, counting nested pairs from
     * beginIdx, or the array length if there is none. For example, in "1|(0&1))" starting from
     * index 2, it skips the inner pair and returns 7. With toNextOr, the first "|" of the current
     * level ends the scan as well.
     */
    private static int getIdx4CurLevel(char[] arr, int beginIdx, boolean toNextOr) {
        int count;
        char ch;
        count = 0;
        int idx = beginIdx;
        for (int i = arr.length; idx < i; ++idx) {
            ch = arr[idx];
            if (ch == '(') {
                ++count;
            } else if (ch == ')') {
                // Only a ")" seen while no inner bracket is open belongs to the current level.
                if (count == 0) {
                    return idx;
                }
                --count;
            } else if (toNextOr && ch == '|' && count == 0) {
                return idx;
            }
        }
        return idx;
    }

    /**
     * Localized message used when a RuleMatchParam is missing.
     */
    private static String getIllegalParameterTip() {
        return ResManager.loadKDString("“参数”不允许为空。",
                "RuleConditionResultMatchService_0", "wtc-wtbs-business", new Object[0]);
    }
}
