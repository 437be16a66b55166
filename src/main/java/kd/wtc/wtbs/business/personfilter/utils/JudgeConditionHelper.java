/*
 * Evaluates a single rule condition against one record's field map and stores the outcome in a
 * shared result map that later feeds a boolean expression. The public judgeCondition matches field
 * names case-insensitively by lowercasing the param name and the record's keys.
 * judgeConditionOriginalParam looks the param up exactly as written. Both pick a match function by
 * the condition's param type from RuleConditionResultMatchService and apply it to the converted
 * ConditionDto, the field value and the result map.
 */
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecondition.RuleConditionResultMatchService;
import kd.wtc.wtbs.business.rulecondition.ThreeFunction;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class JudgeConditionHelper {


    public static final Log LOG = LogFactory.getLog(JudgeConditionHelper.class);

    /***
     *
     * @param data  被判断的对象(包含必判字段)
     * @param resultMap  结果Map  最后输出，判断结果true表示.
     * @param conditionDto 用户填的强卡规则
     */
    public static void judgeCondition(Map<String, Object> data, Map<String, Boolean> resultMap, ConditionInfo conditionDto) {
        // Uses the same Locale.ROOT lowercase as the record keys below, so both sides agree.
        String paramName = conditionDto.getParam().toLowerCase(Locale.ROOT);

        // key 都小写
        Map<String, Object> lowerCaseKeyData = Maps.newHashMapWithExpectedSize(data.size());
        if (WTCCollections.isNotEmpty(data)) {
            // Keys that differ only by case collapse into one entry; the one iterated last wins.
            data.forEach((key, value) -> lowerCaseKeyData.put(key.toLowerCase(Locale.ROOT), value));
        }

        judgeCondition(lowerCaseKeyData, resultMap, conditionDto, paramName);

    }

    /**
     * @param data      被判断的对象(包含必判字段)
     * @param resultMap 结果Map  最后输出，判断结果true表示.
     * @param conditionDto  用户填的强卡规则
     */
    public static void judgeConditionOriginalParam(Map<String, Object> data, Map<String, Boolean> resultMap, ConditionInfo conditionDto) {
        String paramType = conditionDto.getParamType();
        // The param name is used as given, so a record key "Name" does not match a param "name".
        ThreeFunction<ConditionDto, Object, Map<String, Boolean>> paramMatchFunc = RuleConditionResultMatchService.getParamMatchFunc(paramType);
        String paramName = conditionDto.getParam();
        Object value = data.get(paramName);
        if (paramMatchFunc != null) {
            paramMatchFunc.apply(toConditionDto(conditionDto), value, resultMap);
        }

    }

    /**
     * Field-by-field copy used only by the case-sensitive path; the case-insensitive path converts
     * through RuleConditionCommonService.hrDtoToWtbsDto instead.
     */
    private static ConditionDto toConditionDto(ConditionInfo conditionInfo) {
        ConditionDto conditionDto = new ConditionDto();
        conditionDto.setOperators(conditionInfo.getOperators());
        conditionDto.setValue(conditionInfo.getValue());
        conditionDto.setParamType(conditionInfo.getParamType());
        conditionDto.setDisplayParam(conditionInfo.getDisplayParam());
        conditionDto.setParam(conditionInfo.getParam());
        conditionDto.setDisplayValue(conditionInfo.getDisplayValue());
        conditionDto.setDateFormat(conditionInfo.getDateFormat());
        conditionDto.setIndex(conditionInfo.getIndex());
        conditionDto.setName(conditionInfo.getName());
        conditionDto.setValueDateFormat(conditionInfo.getValueDateFormat());
        conditionDto.setValueType(conditionInfo.getValueType());
        conditionDto.setObjectId(conditionInfo.getObjectId());
        conditionDto.setObjectNumber(conditionInfo.getObjectNumber());
        // The boolean target flag becomes the string "true" or "false", because ConditionDto
        // stores it as text.
        conditionDto.setTarget(Boolean.toString(conditionInfo.isTarget()));
        return conditionDto;
    }

    /**
     * 核心判断
     * @param data      被判断的对象(包含必判字段)
     * @param resultMap 结果Map  最后输出，判断结果true表示.
     * @param conditionDto  用户填的强卡规则
     * @param paramName  判断参数
     */
    private static void judgeCondition(Map<String, Object> data, Map<String, Boolean> resultMap, ConditionInfo conditionDto, String paramName) {
        Object value = conditionDto.getValue();
        Object originalValue = value;
        // 选的是字段
        if (WTCStringUtils.equals(conditionDto.getValueType(), "1")) {
            value = ((String) value).toLowerCase(Locale.ROOT);
            value = data.get(value);
            // A date field is written as yyyy-MM-dd, the form the date match reads back, since the
            // conversion below carries no date format; any other value is written as its text.
            if (value instanceof Date) {
                value = WTCDateUtils.date2Str((Date) value, "yyyy-MM-dd");
            }
            // This writes into the caller's ConditionInfo for the conversion below; the original
            // value is put back right after it.
            conditionDto.setValue(value == null ? null : String.valueOf(value));
        }

        Object paramValue = data.get(paramName);
        String paramType = conditionDto.getParamType();
        // 根据 paramType 返回一个函数。
        ThreeFunction<ConditionDto, Object, Map<String, Boolean>> paramMatchFunc = RuleConditionResultMatchService.getParamMatchFunc(paramType);
        ConditionDto wtcConditionDto = RuleConditionCommonService.hrDtoToWtbsDto(conditionDto);
        if (WTCStringUtils.equals(conditionDto.getValueType(), "1")) {
            conditionDto.setValue((String) originalValue);
        }
        // When no function exists for the param type, nothing is written for this condition, and
        // getExpressStr later reads its missing entry as false.
        if (paramMatchFunc != null) {
            paramMatchFunc.apply(wtcConditionDto, paramValue, resultMap);
        }
    }

}
