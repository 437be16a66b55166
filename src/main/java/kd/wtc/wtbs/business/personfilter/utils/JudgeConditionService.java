/*
 * Decides which records satisfy a rule made of named conditions joined by a bracketed and/or
 * expression, and turns the same rules into QFilter database filters. judge, judgeOriginalParam
 * and judgeByData all go through parseAndJudge. That method fills a per-record map of condition
 * name to boolean via JudgeConditionHelper, renders the expression with those booleans in
 * getExpressStr, and evaluates it with WTCBooleanPareUtils.dealBrackets. Matching ids are gathered
 * in order and wrapped by packageJudgeResult. checkConfigJson validates a rule's JSON before use.
 * packageQFilter builds one QFilter per condition name, and parseQFilter combines them with a
 * stack by a pattern such as "(T1 or T2) and T3".
 */
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 复用的人员范围判断功能
 * 传递参数：1.条件Json数据集合 2.对象数据集合 3.条件表达式json
 *
 */
public class JudgeConditionService {

    private static final Log LOG = LogFactory.getLog(JudgeConditionService.class);
    /**
     * Translates the rule operator codes into the operator text QFilter expects; operators missing
     * here yield a null operator in packageQFilter.
     */
    private static Map<String,String> operatorMap =  ImmutableMapUtil.of(
            RuleOperatorEnum.EQUAL.getValue(), "=",
            RuleOperatorEnum.NOT_EQUAL.getValue(), "!=",
            RuleOperatorEnum.IN.getValue(), "in",
            RuleOperatorEnum.NOT_IN.getValue(), "not in",
            RuleOperatorEnum.IS_NULL.getValue(), "is null",
            RuleOperatorEnum.IS_NOT_NULL.getValue(), "is not null"
    );

    /** 按照规则展示命中的数据 */
    public static JudgeResult judge(LinkedHashMap<Long, Map<String, Object>> datas, RuleConditionInfo accessDto) {

        // A missing rule is an error here, unlike judgeByData, which silently skips rules whose
        // JSON cannot be parsed.
        if (accessDto==null) {
            LOG.error("JudgeConditionService_judge accessDto should not be null");
            throw new KDBizException("accessDto should not be null");
        }

        // Ids are appended in the iteration order of the LinkedHashMap, so the result keeps the
        // input order.
        List<Long> mathedList =  Lists.newArrayList();
        List<ConditionInfo> conditionList = accessDto.getConditionList();

        // 获取数据解析判断
        Set<Map.Entry<Long, Map<String, Object>>> entries = datas.entrySet();
        for (Map.Entry<Long, Map<String, Object>> entry : entries) {
            Long id = entry.getKey();
            Map<String, Object> params = entry.getValue();
            // TRUE selects case-insensitive field matching in JudgeConditionHelper.judgeCondition.
            parseAndJudge(params, mathedList, id, accessDto, conditionList, Boolean.TRUE);

        }

        return packageJudgeResult(mathedList);
    }


    /** 按照规则展示命中的数据 */
    public static JudgeResult judgeOriginalParam(LinkedHashMap<Long, Map<String, Object>> datas, RuleConditionInfo accessDto) {

        if (accessDto==null) {
            LOG.error("JudgeConditionService_judge accessDto should not be null");
            throw new KDBizException("accessDto should not be null");
        }

        List<Long> mathedList =  Lists.newArrayList();
        List<ConditionInfo> conditionList = accessDto.getConditionList();

        // 获取数据解析判断
        Set<Map.Entry<Long, Map<String, Object>>> entries = datas.entrySet();
        for (Map.Entry<Long, Map<String, Object>> entry : entries) {
            Long id = entry.getKey();
            Map<String, Object> params = entry.getValue();
            // FALSE selects exact, case-sensitive field names through judgeConditionOriginalParam.
            parseAndJudge(params, mathedList, id, accessDto, conditionList, Boolean.FALSE);

        }

        return packageJudgeResult(mathedList);
    }

    /** 按照规则展示命中的数据 */
    public static JudgeResult judgeByData(LinkedHashMap<Long, String> conditions, Map<String,Object> data) {
        List<Long> mathedList =  Lists.newArrayList();


        // Here one record is tested against many rules, and the returned ids are the keys of the
        // rules it satisfies.
        conditions.forEach((id,condition)->{
            RuleConditionInfo accessDto = getRuleCondition(condition);
            if (accessDto==null) {
                // Acts as a continue: a rule whose JSON is unparseable counts as not matched.
                return;
            }
            List<ConditionInfo> conditionList = accessDto.getConditionList();

            parseAndJudge(data, mathedList, id, accessDto, conditionList,Boolean.TRUE);

        });

        return packageJudgeResult(mathedList);

    }

    /**
     * Appends id to mathedList when the record satisfies the rule; the result map is fresh per
     * call, so outcomes never leak between records.
     */
    public static void parseAndJudge(Map<String, Object> data, List<Long> mathedList, Long id, RuleConditionInfo accessDto, List<ConditionInfo> conditionList,boolean isIgnoreUpCsByParam) {

        Map<String,Boolean> resultMap = Maps.newHashMapWithExpectedSize(data.size());
        // 如果规则为空,直接返回
        if (conditionList == null || conditionList.size() == 0) {
            // A rule with no conditions matches every record.
            mathedList.add(id);
            return;
        }
        // 条件依次判断
        if (isIgnoreUpCsByParam){
            // All conditions write into the same resultMap, keyed as the expression list expects,
            // before the expression is built.
            conditionList.forEach(conditionDto -> JudgeConditionHelper.judgeCondition(data, resultMap,conditionDto));
        }else {
            conditionList.forEach(conditionDto -> JudgeConditionHelper.judgeConditionOriginalParam(data, resultMap,conditionDto));
        }
        // 拼接逻辑表达式
        StringBuilder expressStr = getExpressStr(resultMap, accessDto.getConditionExpressList());

        // A malformed expression only logs and leaves the record unmatched, so one bad rule cannot
        // abort the loop over the other records.
        try {
            // 结果判断
            if (WTCBooleanPareUtils.dealBrackets(String.valueOf(expressStr))) {
                mathedList.add(id);
            }
        } catch (Exception e) {
            LOG.error("JudgeConditionService dealBrackets error id:{},expressStr:{},error{}",id,expressStr,e);
        }

    }


    /**
     * matchedList is set only when something matched; with no matches only the flag is set to
     * false.
     */
    private static JudgeResult packageJudgeResult(List<Long> mathedList) {
        // 组装返回内容
        JudgeResult judgeResult = new JudgeResult();
        if (mathedList.size() > 0) {
            judgeResult.setMatched(true);
            judgeResult.setMatchedList(mathedList);
        } else {
            judgeResult.setMatched(false);
        }
        return judgeResult;
    }


    /**
     * 根据表达式及判断结果拼接逻辑表达式
     * 把true false的结果放到and or体现的逻辑表达式中
     * @param resultMap
     * @param conditionExpressList
     * @return
     */
    public static StringBuilder getExpressStr(Map<String, Boolean> resultMap, List<ConditionExpressInfo> conditionExpressList) {
        // Example: entries (left "(", name T1, logical "and"), (name T2, right ")", logical "or"),
        // (name T3) with T1 true, T2 false and T3 absent render as "(true&false)|false".
        StringBuilder sb = new StringBuilder();
        // 依次遍历拼装结果
        for (ConditionExpressInfo conditionExpressInfo : conditionExpressList) {
            String leftBracket = conditionExpressInfo.getLeftBracket(); //左括号
            String name = conditionExpressInfo.getName();// 对应true false
            String rightBracket = conditionExpressInfo.getRightBracket();// 右括号
            String logical = conditionExpressInfo.getLogical();// 逻辑

            if (WTCStringUtils.isNotEmpty(leftBracket)) {
                sb.append(leftBracket);
            }

            Boolean result = resultMap.get(name);
            // A condition with no recorded result, for example one whose param type had no match
            // function, counts as false.
            if (result==null) {
                result=Boolean.FALSE;
            }
            sb.append(result);

            if (WTCStringUtils.isNotEmpty(rightBracket)) {
                sb.append(rightBracket);
            }
            if (WTCStringUtils.isNotEmpty(logical)) {
                // Spaces are removed so values like "and " still compare as "and"; any other
                // non-empty logical value becomes '|'.
                logical = logical.replaceAll(" ", "");
                if (WTCStringUtils.equals("and", logical)) {
                    sb.append('&');
                } else {
                    sb.append('|');
                }
            }


        }
        return sb;

    }

    /**
     * 规则配置校验：验证配置项 和括号
     * @param configJson
     * @return
     */
    public static Map<String,Object> checkConfigJson(String configJson){

        // The returned map always has "isSucess"; "errorMsg" is added only when the check fails.
        Map<String, Object> resMap = Maps.newHashMap();
        resMap.put("isSucess", Boolean.TRUE);
        boolean checkRes=true;
        try {
            RuleConditionInfo accessDto = SerializationUtils.fromJsonString(configJson, RuleConditionInfo.class);

            List<ConditionExpressInfo> conditionExpressList = accessDto.getConditionExpressList();
            List<ConditionInfo> conditionList = accessDto.getConditionList();
            for (ConditionInfo conditionDto : conditionList) {
                String value = conditionDto.getValue();
                String param = conditionDto.getParam();
                String operators = conditionDto.getOperators();

                // The null-check operators need no value, so for them only the param is required.
                boolean needCheckNull = RuleOperatorEnum.IS_NULL.getValue().equals(operators) || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(operators);
                boolean emptyCheck=HRStringUtils.isEmpty(value)|| HRStringUtils.isEmpty(param)|| HRStringUtils.isEmpty(operators);

                if (needCheckNull && HRStringUtils.isEmpty(param)) {
                    checkRes = false;
                    // Only this condition is skipped here; checkRes is already false, so the
                    // outcome is the same as a break.
                    continue;
                }

                // For every other operator, value, param and operators must all be non-empty, and
                // the first incomplete condition ends the scan.
                if (!needCheckNull &&  emptyCheck) {
                    checkRes = false;
                    break;
                }
            }
            // 括号需要全包含
            for (ConditionExpressInfo expressType : conditionExpressList) {
                // Each bracket field may hold only '(' or spaces, and right brackets only ')' or
                // spaces; the counts of opening and closing brackets are not compared.
                String leftBracket = expressType.getLeftBracket();
                if (HRStringUtils.isNotEmpty(leftBracket)){
                    for (int i = 0; i <leftBracket.length(); i++) {
                        if (leftBracket.charAt(i)!='(' && leftBracket.charAt(i)!=' '){
                            checkRes = false;
                            // Leaves only the character loop; the remaining expression entries are
                            // still scanned.
                            break;
                        }
                    }
                }
                String rightBracket = expressType.getRightBracket();
                if (HRStringUtils.isNotEmpty(rightBracket)){
                    for (int i = 0; i <rightBracket.length(); i++) {
                        if (rightBracket.charAt(i)!=')' && rightBracket.charAt(i)!=' '){
                            checkRes = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A JSON parse failure or a missing condition or expression list lands here and
            // reports the rule as invalid.
            LOG.error("JsonProcessingException:",e);
            checkRes=false;
        }

        if (!checkRes) {
            resMap.put("isSucess", Boolean.FALSE);
            resMap.put("errorMsg", ResManager.loadKDString("条件项不完整或条件逻辑表达式无法识别，请修改。", "JudgeConditionService_0", "wtc-wtbs-business"));
        }

        return resMap;
    }



    /**
     *

     * 根据条件项及判断条件参数封装Map<规则项，QFilter>
     *
     * @return
     */
    public static Map<String,QFilter> packageQFilter(RuleConditionInfo accessDto, String prefix) {

        // Conditions here come from JSON like the others, and every QFilter is keyed by condition
        // name so parseQFilter can look it up by its T-token.
        List<ConditionInfo> conditionList = accessDto.getConditionList();// 规则数据
        Map<String, QFilter> map = Maps.newHashMapWithExpectedSize(conditionList.size());

        conditionList.forEach(condition -> {

            String name = condition.getName();
            String param = condition.getParam();
            // Drops the prefix plus one separator character, for example prefix "person" and param
            // "person.org" gives "org".
            String paramNoPrefix = param.substring(prefix.length() + 1);
            String operators = condition.getOperators();
            String value = condition.getValue();
            QFilter qFilter;
            // Value must be a comma list of longs, so "1,2" becomes [1L, 2L]; a blank or spaced
            // item fails Long.parseLong.
            if (operators.equals(RuleOperatorEnum.IN.getValue())||operators.equals(RuleOperatorEnum.NOT_IN.getValue())) {
                String[] ids = value.split(",");
                List<Long> idOfLong = new ArrayList<>(ids.length);
                Arrays.stream(ids).forEach(id->idOfLong.add(Long.parseLong(id)));
                qFilter = new QFilter(paramNoPrefix, operatorMap.get(operators), idOfLong);
            } else {
                // A null value is passed through as-is, which is what the is null and is not null
                // operators supply.
                if (value == null) {
                    qFilter = new QFilter(paramNoPrefix, operatorMap.get(operators), value);
                } else {
                    // Every other non-null value is compared as a long id.
                    qFilter = new QFilter(paramNoPrefix, operatorMap.get(operators), Long.parseLong(value));
                }
            }
            map.put(name, qFilter);
        });
        return map;
    }



    /**
     * Returns null instead of throwing when the JSON cannot be read, and logs it only as a
     * warning.
     */
    public static RuleConditionInfo getRuleCondition(String conditionJson){
        RuleConditionInfo accessDto=null;
        try {
             accessDto = SerializationUtils.fromJsonString(conditionJson, RuleConditionInfo.class);
        } catch (Exception e) {
            LOG.warn("JsonProcessingException",e);
        }
        return accessDto;
    }

    /**
     * Returns null when the pattern holds no T-token, because nothing is ever pushed.
     */
    public static QFilter parseQFilter(Map<String,QFilter> params,String pattern) {

        // Normalises "(T1 or T2) and T3" to "(T1|T2)&T3"; the loop below handles only '(', ')',
        // '&', '|' and T-tokens made of T and digits.
        pattern = pattern.replace(" ", "").replace("and", "&").replace("or", "|");
        char[] charArr = pattern.toCharArray();

        // 用栈实现
        Stack<Object> stack = new Stack<>();
        int idx = 0;
        int len = charArr.length;
        while (idx < len) {
            char cc = charArr[idx];
            // Operators and '(' are pushed as Character objects, while QFilters sit between them
            // on the same stack.
            if (cc == '|' || cc == '&' || cc == '(') {
                stack.add(cc);
                idx++;
            } else if (cc == 'T') {
                // The T-token text, for example "T12", is the key into params.
                int tEnd = findTEnd(charArr, idx);
                QFilter qFilter = params.get(new String(charArr, idx, tEnd - idx));
                pushQFilter(stack, qFilter);
                idx = tEnd;
            } else if (cc == ')') {
                // Pops operands back to the matching '(' and discards '|' markers; '&' never waits
                // here because pushQFilter combines it as soon as its right operand arrives.
                Stack<QFilter> tmp = new Stack<>();
                while (!stack.isEmpty()) {
                    Object pop = stack.pop();
                    if (!(pop instanceof Character)) {
                        tmp.add((QFilter) pop);
                    } else if ((char) pop == '(') {
                        break;
                    }
                }
                QFilter qFilter = null;
                while (!tmp.isEmpty()) {
                    // tmp reverses the pop order, so for "(T1|T2)" the result is Q1.or(Q2), in
                    // left-to-right order.
                    qFilter = (null == qFilter) ? tmp.pop() : qFilter.or(tmp.pop());
                }
                pushQFilter(stack, qFilter);
                idx++;
            } else {
                idx++;
            }
        }

        // Whatever is left at top level is joined by OR: only OR operands wait on the stack, while
        // AND pairs are already merged, so AND binds tighter.
        List<QFilter> allQFilter = stack.stream()
                .filter(obj -> obj instanceof QFilter)
                .map(item -> (QFilter) item)
                .collect(Collectors.toList());

        QFilter res = null;
        for (QFilter qFilter : allQFilter) {
            if (res == null) {
                res = qFilter;
            } else {
                res.or(qFilter);
            }
        }
        return res;
    }

    /**
     * Applies a pending AND at once, so in "(T1|T2)&T3" the bracket result is popped and combined
     * as bracket.and(Q3).
     */
    private static void pushQFilter(Stack<Object> stack, QFilter qFilter) {
        if (!stack.isEmpty()) {
            // The top must be an operator or '(' when a new operand arrives, which holds when
            // operands are always separated by operators.
            Character peek = (Character) stack.peek();
            if (peek == '&') {
                stack.pop();
                QFilter lastQfilter = (QFilter) stack.pop();
                qFilter = lastQfilter.and(qFilter);
            }
        }
        stack.add(qFilter);
    }

    /**
     * Returns the index just after the digits following 'T', for example 3 for "T12|T3" starting
     * at 0, so the next '|' or '&' is read as an operator.
     */
    private static int findTEnd(char[] arr, int beginIdx) {
        int i;
        // Tid 的ID可能是多位，多个TID之间需要用到or 因此 需要将后面的or/and 与当前的TID区分开
        for (i = beginIdx + 1; i < arr.length; i++) {
            if (arr[i] >= '0' && arr[i] <= '9') {
            } else {
                break;
            }
        }
        return i;
    }

}
