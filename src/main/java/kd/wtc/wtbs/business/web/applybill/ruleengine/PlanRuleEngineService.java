/*
 * Runs the attendance plan rule engine for a batch of plan/date/attendance-file inputs and turns
 * the engine's answers into rule records per input. batchCallRuleEngine first converts the inputs
 * into request objects and stores them, with a shared init parameter, in instance fields. It then
 * groups requests by scene, business unit and policy, sends each group to the remote engine in
 * pages, and attaches each response to its request by serial number. The responses are then
 * reduced to match results, rule boIds and dated rule versions, and one output is built per input.
 * getRuleFromRuleEngineParam later picks one output's rule for a given plan, date and file.
 */
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCRuleEngineSceneEnum;
import kd.sdk.wtc.wtp.business.ruleengine.OnGenRuleEngineInputParamEventArgs;
import kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.ruleengine.RuleEngineHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.common.constants.ruleengine.RuleEngineConstants;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInitParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineRequestParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 规则引擎服务
 */
public class PlanRuleEngineService implements IPlanRuleEngineService {

    /**
     * 禁止new
     */
    private PlanRuleEngineService() {

    }

    /**
     * 获取实例
     */
    public static PlanRuleEngineService getInstance() {
        // Each call builds a fresh instance, so the per-batch state held in initParam and
        // requestParamList is never shared between instances obtained here.
        return new PlanRuleEngineService();
    }

    private static final Log LOG = LogFactory.getLog(PlanRuleEngineService.class);

    /**
     * 初始入参，跨调用的上下文参数
     */
    private PlanRuleEngineInitParam initParam;

    /**
     * 入参，包含多个请求参数
     */
    private List<PlanRuleEngineRequestParam> requestParamList;

    /**
     * Entry point: an empty or null input list returns an immutable empty list before any instance
     * state is touched; otherwise exactly one output is produced per input, in input order.
     */
    @Override
    public List<PlanRuleEngineOutParam> batchCallRuleEngine(PlanSceneEnum planSceneEnum,
        List<PlanRuleEngineInParam> inParamList) {

        if (CollectionUtils.isEmpty(inParamList)) {
            return Collections.emptyList();
        }
        LOG.info("PlanRuleEngineService.batchCallRuleEngine.begin");

        // convertRequestParam copies only attendance file, shift, plan and date, so the request
        // map, policy id and business unit number read below must come from the two helper calls
        // that follow.
        requestParamList = convertRequestParam(inParamList);
        // 初始化参数
        initParam = PlanRuleEngineHelper.getRequestInitParam(requestParamList);
        // Both helper calls must run before the filter, because the filter and grouping read
        // initParam's plan-to-scene map and each request's own map and policy.
        PlanRuleEngineHelper.loadRequestParams(initParam, requestParamList);
        try {

            // 将请求参数按场景、业务单元、策略分组
            Predicate<PlanRuleEngineRequestParam> filterPredicate =
                param -> param.getPlan() != null && initParam.getPlanSceneMap().get(param.getPlan().getLong("id")) != null
                    && WTCCollections.isNotEmpty(param.getRequestParamMap()) && param.getPolicyId() != null
                    && param.getPolicyId() != 0;

            // Group key is (scene number, (business unit number, policy id)); one engine call list
            // is built per distinct key, because these three values go into every request map of
            // that list.
            Function<PlanRuleEngineRequestParam, Tuple<String, Tuple<String, Long>>> groupFunc =
                param -> Tuple.of(initParam.getPlanSceneMap().get(param.getPlan().getLong("id")).getString("number"),
                    Tuple.of(param.getBuNumber(), param.getPolicyId()));

            // Requests failing the filter (no plan, unknown scene, empty request map, null or zero
            // policy) join no group, still appear in the final output, and have no match results
            // or rules.
            Map<Tuple<String, Tuple<String, Long>>, List<PlanRuleEngineRequestParam>> requestMapBySceneBuPolicy =
                requestParamList.stream().filter(filterPredicate).collect(Collectors.groupingBy(groupFunc));

            // 对每一个map键值对参数构造各自请求参数，并调用规则引擎及转换返回值
            Set<Entry<Tuple<String, Tuple<String, Long>>, List<PlanRuleEngineRequestParam>>> entries =
                requestMapBySceneBuPolicy.entrySet();
            for (Entry<Tuple<String, Tuple<String, Long>>, List<PlanRuleEngineRequestParam>> entry : entries) {
                Tuple<String, Tuple<String, Long>> groupKey = entry.getKey();
                List<PlanRuleEngineRequestParam> paramList = entry.getValue();
                String sceneNumber = groupKey.getKey();
                String buNumber = groupKey.getValue().getKey();
                Long policyId = groupKey.getValue().getValue();

                if (WTCCollections.isNotEmpty(paramList)) {
                    // 请求参数构造
                    List<Map<String, Object>> inputParamsMapList = new ArrayList<>(paramList.size());
                    // The loop index doubles as the serial number, so serial numbers restart at
                    // "0" in every group and are unique only within one group's call.
                    for (int i = 0; i < paramList.size(); i++) {
                        PlanRuleEngineRequestParam planRuleEngineParam = paramList.get(i);
                        Map<String, DynamicObject> requestParamMap = planRuleEngineParam.getRequestParamMap();
                        Map<String, Object> inputParamMap =
                            new HashMap<>(requestParamMap.size());
                        // The request's DynamicObject map is copied into a new map, so the
                        // extension step below adds keys to this copy and not to the request's own
                        // map.
                        inputParamMap.putAll(requestParamMap);
                        // 入参扩展
                        extendInputParamMap(inputParamMap, planSceneEnum.getSceneNumber(), planRuleEngineParam);

                        Map<String, Object> requestMap = new HashMap<>();
                        requestMap.put("bizApp", "wtp");
                        requestMap.put("sceneNumber", sceneNumber);
                        requestMap.put("buNumber", buNumber);
                        // Each request restricts the engine to the single policy of its group.
                        requestMap.put("executePolicyIds", Collections.singletonList(policyId));
                        // Echoed back by the engine and used below to pair each response with the
                        // request at the same index.
                        requestMap.put("serialNumber", String.valueOf(i));
                        requestMap.put("inputParams", inputParamMap);
                        inputParamsMapList.add(requestMap);

                        // 打印请求入参日志
                        printLog(requestParamMap, initParam.getSceneQueryFieldMap());
                    }
                    // 批量规则引擎调用
                    List<Map<String, Object>> batchResponse = batchCallRuleEngineWithPaging(sceneNumber,
                        inputParamsMapList);

                    // 返回值构造
                    LOG.info("PlanRuleEngineService.batchCallRuleEngine.batchResponse:{}", batchResponse);

                    // Responses without a serial number are dropped; if two responses carry the
                    // same serial number the first one wins.
                    Map<Object, Map<String, Object>> responseSerialMap =
                        batchResponse.stream().filter(e -> e.containsKey("serialNumber"))
                            .collect(Collectors.toMap(resp -> resp.get("serialNumber"), resp -> resp,
                                (v1, v2) -> v1));

                    // Lookup is by the string form of the index, so a response is attached only
                    // when its serialNumber equals that string; requests without one keep no
                    // response map.
                    for (int i = 0; i < paramList.size(); i++) {
                        PlanRuleEngineRequestParam planRuleEngineParam = paramList.get(i);
                        if (responseSerialMap.containsKey(String.valueOf(i))) {
                            Map<String, Object> responseMap = responseSerialMap.get(String.valueOf(i));
                            planRuleEngineParam.setResponseMap(responseMap);
                        }
                    }
                }
            }
            // 匹配结果转换并关联规则
            transferResponseParam();

        } catch (Exception ex) {
            // Any failure in grouping, calling or converting is logged and rethrown as
            // WTCBizException; output building below runs only when this block completes.
            LOG.warn("PlanRuleEngineService.batchCallRuleEngine.error:", ex);
            throw new WTCBizException(ex);
        }

        // Built from requestParamList, so it also covers requests skipped by the filter.
        return transferOutputParam();
    }

    /**
     * 批量规则引擎调用，分页
     *
     * @param sceneNumber 场景
     * @param inputParamsMapList 入参
     * @return 批量返回
     */
    private List<Map<String, Object>> batchCallRuleEngineWithPaging(String sceneNumber,
        List<Map<String, Object>> inputParamsMapList) {
        // Page size comes from the parameter, defaulting to 100 and capped at 500.
        final int BATCH_SIZE =
            Math.min(
                WTCAppContextHelper.getWTCParams().getIntValue("kd.wtc.wtbs.ruleEngine.batchCallRuleEngineSize", 100),
                500);
        int size = inputParamsMapList.size();
        List<Map<String, Object>> allBatchResponse = new ArrayList<>(inputParamsMapList.size());
        // Number of pages is the ceiling of size / BATCH_SIZE; for example 250 requests with size
        // 100 give (250 + 99) / 100 = 3 pages covering 0–100, 100–200 and 200–250. Responses from
        // all pages are appended in page order into one list.
        IntStream.range(0, (size + BATCH_SIZE - 1) / BATCH_SIZE).mapToObj(
            i -> inputParamsMapList.subList(i * BATCH_SIZE,
                Math.min((i + 1) * BATCH_SIZE, inputParamsMapList.size())))
            .forEach(batch -> allBatchResponse.addAll((Collection<? extends Map<String, Object>>)WTCServiceHelper.invokeHRMPService("brm",
                "IBRMRuleService", "batchCallRuleEngine",
                batch)));
        return allBatchResponse;
    }

    /**
     * 规则引擎入参扩展
     *
     * @param requestParamMap 规则引擎入参
     * @param sceneNumber 入参场景
     * @param planRuleEngineParam 请求参数
     */
    private void extendInputParamMap(Map<String, Object> requestParamMap, String sceneNumber,
        PlanRuleEngineRequestParam planRuleEngineParam) {
        // 场景不属于计划规则引擎场景时不处理
        if (null == WTCRuleEngineSceneEnum.getPlanEnumByNumber(sceneNumber)) {
            // Only scenes that WTCRuleEngineSceneEnum recognises as plan scenes get input
            // extension.
            return;
        }

        // 请求参数没有筛选条件时，直接返回
        if (HRCollUtil.isEmpty(planRuleEngineParam.getFilterConditionList())) {
            return;
        }
        // Set to true once any condition parameter needs a value that the existing input map does
        // not provide.
        boolean extendFlag = false;
        Set<String> extendKeys = new HashSet<>(4);
        for (String condition : planRuleEngineParam.getFilterConditionList()) {
            // 分析已传入入参，判断存在需扩展字段
            AccessDto accessDto;
            try {
                // Each filter condition is a JSON string for AccessDto; a string that cannot be
                // parsed aborts the whole batch with a "parse error" exception.
                accessDto = SerializationUtils.fromJsonString(condition, AccessDto.class);
            } catch (Exception e) {
                throw new WTCBizException(e, "parse error");
            }
            List<ConditionDto> conditionList = accessDto.getConditionList();
            for (ConditionDto conditionDto : conditionList) {
                String param = conditionDto.getParam();
                // The condition parameter is split on dots; a parameter whose first segment is in
                // INPUT_PARAM_IDENTIFY_SET and that has at least three segments is already covered
                // by the standard inputs and is skipped.
                String[] split = param.split("\\.");
                String identify = split[0];
                if (RuleEngineConstants.INPUT_PARAM_IDENTIFY_SET.contains(identify) && split.length >= 3) {
                    continue;
                }
                // Any other parameter adds an extension key: the first segment alone when it has
                // fewer than three segments, otherwise first and third segments joined by a dot,
                // e.g. "x.y.z" becomes "x.z".
                extendFlag = true;
                // 缓存扩展字段
                extendKeys.add(split.length < 3 ? split[0] : split[0] + "." + split[2]);
            }
        }
        // The extension plugin is invoked only when at least one key was collected, and it
        // receives all keys of this request at once.
        if (extendFlag) {
            genInputParamExtend(requestParamMap, planRuleEngineParam, extendKeys, sceneNumber);
        }
    }

    /**
     * 调用扩展自定义扩展插件
     *
     * @param inputParaMap 已有入参
     * @param planRuleEngineParam 请求中参数
     * @param extendKeys 可扩展字段
     * @param sceneNumber 场景编码
     */
    private static void genInputParamExtend(Map<String, Object> inputParaMap,
        PlanRuleEngineRequestParam planRuleEngineParam, Set<String> extendKeys, String sceneNumber) {

        // Looks up the registered RuleEngineInputParamExtPlugin implementations; when none is
        // registered the method returns without changing the input map.
        WTCPluginProxy<RuleEngineInputParamExtPlugin> inputParamExtPlugin = WTCPluginProxyFactory.create(
            RuleEngineInputParamExtPlugin.class,
            "kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin");
        if (!inputParamExtPlugin.hasPlugin()) {
            return;
        }
        // The plan's id is passed to the plugin as the plan version id.
        long planVersionId = planRuleEngineParam.getPlan().getLong("id");
        // Every allowed key is pre-seeded with null so the plugin sees which extension fields it
        // may fill.
        Map<String, Object> extendMap = new HashMap<>(extendKeys.size());
        for (String extendKey : extendKeys) {
            extendMap.put(extendKey, null);
        }
        OnGenRuleEngineInputParamEventArgs param =
            new OnGenRuleEngineInputParamEventArgs(planRuleEngineParam.getDate(), sceneNumber,
                planVersionId, inputParaMap, extendKeys, extendMap);
        // The plugin receives the live input map together with the allowed keys and the extension
        // map through the event argument.
        inputParamExtPlugin.invokeReplace((RuleEngineInputParamExtPlugin extPlugin) -> {
            if (LOG.isDebugEnabled()) {
                LOG.debug("RuleEngineInputParamExtPlugin,调用扩展类：{}", extPlugin.getClass().getName());
            }
            extPlugin.onGenInputParam(param);
        });
        // After the plugin runs, any key in the extension map outside the allowed set aborts with
        // a localised KDBizException naming that key.
        for (Entry<String, Object> entry : param.getExtendMap().entrySet()) {
            if (!extendKeys.contains(entry.getKey())) {
                throw new KDBizException(
                    ResManager.loadKDString("扩展入参字段“{0}”超出规则引擎扩展字段限制。", "PlanRuleEngineService_1", "wtc-wtbs-business",
                        new Object[] {entry.getKey()}));
            }
        }
        // Only the values the plugin filled go into the input; a key it left null keeps the input's value.
        param.getExtendMap().forEach((key, value) -> {
            if (value != null) {
                inputParaMap.put(key, value);
            }
        });
    }

    /**
     * 请求参数转换为输出参数
     *
     * @return 输出参数列表
     */
    private List<PlanRuleEngineOutParam> transferOutputParam() {
        // One output per request, in request order, whether or not the engine matched anything.
        List<PlanRuleEngineOutParam> outParamList = new ArrayList<>(requestParamList.size());
        for (PlanRuleEngineRequestParam requestParam : requestParamList) {
            PlanRuleEngineOutParam outParam = new PlanRuleEngineOutParam();
            outParam.setPlan(requestParam.getPlan());
            outParam.setDate(requestParam.getDate());
            // The full list of matched rule versions is kept as rules, while rule holds the single
            // record that PlanRuleEngineHelper.getDyTimeHis derives from that list and the request
            // date.
            outParam.setRules(requestParam.getRule());
            outParam.setRule(PlanRuleEngineHelper.getDyTimeHis(requestParam.getRule(), requestParam.getDate()));
            outParam.setMatchResultList(requestParam.getMatchResultList());
            // 方便匹配规则时使用
            outParam.setAttFileDy(requestParam.getAttFile());
            outParamList.add(outParam);
        }
        return outParamList;
    }

    /**
     * 转换第一步批量请求参数
     *
     * @param inParamList 入参
     * @return 请求参数列表
     */
    private List<PlanRuleEngineRequestParam> convertRequestParam(List<PlanRuleEngineInParam> inParamList) {
        // Only attendance file, shift, plan and date are copied here; all other request fields
        // stay unset until later steps fill them.
        List<PlanRuleEngineRequestParam> requestParamList = new ArrayList<>(inParamList.size());
        for (PlanRuleEngineInParam inParam : inParamList) {
            PlanRuleEngineRequestParam requestParam = new PlanRuleEngineRequestParam();
            requestParam.setAttFile(inParam.getAttFile());
            requestParam.setShift(inParam.getShift());
            requestParam.setPlan(inParam.getPlan());
            requestParam.setDate(inParam.getDate());
            requestParamList.add(requestParam);
        }
        return requestParamList;
    }

    /**
     * 转换批量返回参数
     */
    private void transferResponseParam() {

        // Guard for an empty batch; this reads the instance field set in batchCallRuleEngine, so
        // it must run after that assignment.
        if (CollectionUtils.isEmpty(requestParamList)) {
            return;
        }

        for (PlanRuleEngineRequestParam planRuleEngineParam : requestParamList) {
            Map<String, Object> responseMap = planRuleEngineParam.getResponseMap();

            if (WTCCollections.isEmpty(responseMap)) {
                continue;
            }
            // Responses that cannot be turned into a SceneResult are skipped and leave that
            // request without match results.
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
            if (sceneResult == null) {
                continue;
            }
            Object responseCode = sceneResult.getResponseCode();
            // Only a response code equal to the string "200" is accepted; any other code leaves
            // the request unmatched without raising an error.
            if (responseCode == null || !"200".equals(responseCode)) {
                continue;
            }
            List<PolicyResult> policyResults = sceneResult.getPolicyResults();
            // A successful response with no policy results sets no match list, so the request gets
            // no rules later.
            if (!CollectionUtils.isEmpty(policyResults)) {
                // 构造匹配结果
                planRuleEngineParam.setMatchResultList(getMatchResults(policyResults));
            }
        }
        // Runs once after all responses are converted, so rule lookup can query every matched rule
        // in one query.
        matchResult2Rule();
    }

    /**
     * 获取批量请求的匹配结果
     *
     * @param policyResults 策略结果
     * @return 匹配结果列表
     */
    private List<Map<String, Object>> getMatchResults(List<PolicyResult> policyResults) {
        LOG.info("PlanRuleEngineService.getMatchResults.begin");
        // Results are flattened across policies: each policy adds its non-empty rule match maps,
        // or its default result when no rule matched. For example, two matching rules in one
        // policy and only a default in another give three maps.
        List<Map<String, Object>> allMatchResultList = new ArrayList<>(policyResults.size());
        for (PolicyResult policyResult : policyResults) {
            List<Map<String, Object>> matchResultList = new ArrayList<>(8);
            List<RuleResult> ruleResults = policyResult.getRuleResults();
            for (RuleResult ruleResult : ruleResults) {
                Map<String, Object> matchResults = ruleResult.getMatchResults();
                if (!CollectionUtils.isEmpty(matchResults)) {
                    // 收集匹配结果
                    matchResultList.add(matchResults);
                }
            }

            // The default result is used only when none of the policy's rules produced a non-empty
            // match.
            if (CollectionUtils.isEmpty(matchResultList)) {
                // 获取默认值
                Map<String, Object> defaultResults = policyResult.getDefaultResults();
                if (!CollectionUtils.isEmpty(defaultResults)) {
                    // 收集匹配结果
                    matchResultList.add(defaultResults);
                }
            }

            if (!CollectionUtils.isEmpty(matchResultList)) {
                allMatchResultList.addAll(matchResultList);
            }
        }
        LOG.info("PlanRuleEngineService.getMatchResults.end");
        return allMatchResultList;
    }

    /**
     * 匹配规则包
     */
    private void matchResult2Rule() {

        if (CollectionUtils.isEmpty(requestParamList)) {
            return;
        }
        LOG.info("PlanRuleEngineService.matchResult2Rule.begin");
        // Union of rule boIds over all requests, used for the single batch query below.
        Set<Long> ruleIdSet = Sets.newHashSetWithExpectedSize(requestParamList.size());
        String entityId = "";
        for (PlanRuleEngineRequestParam requestParam : requestParamList) {
            // Per-request set, stored on the request so the queried rule versions can be handed
            // back to that request.
            Set<Long> ruleSetForRequestParam = Sets.newHashSetWithExpectedSize(requestParamList.size());
            List<Map<String, Object>> matchResultList = requestParam.getMatchResultList();
            if (CollectionUtils.isEmpty(matchResultList)) {
                continue;
            }
            // entityId is overwritten by each match result that carries a rule, so the entity name
            // from the last such result in the batch is used for the whole query.
            for (Map<String, Object> matchResult : matchResultList) {
                // 获取匹配结果中的规则包
                String matchEntityId = getMatchRule(matchResult, ruleSetForRequestParam);
                if (!HRStringUtils.isEmpty(matchEntityId)) {
                    entityId = matchEntityId;
                }
            }
            requestParam.setRuleBoIds(ruleSetForRequestParam);
            ruleIdSet.addAll(ruleSetForRequestParam);
        }

        // Nothing matched anywhere, so every request keeps no rule list.
        if (CollectionUtils.isEmpty(ruleIdSet)) {
            return;
        }

        // The query uses the batch-wide date range from initParam rather than each request's own
        // date.
        Map<Long, List<DynamicObject>> ruleMap =
            getRuleList(ruleIdSet, initParam.getBeginDate(), initParam.getEndDate(), entityId);

        for (PlanRuleEngineRequestParam requestParam : requestParamList) {
            Set<Long> ruleBoIds = requestParam.getRuleBoIds();
            if (CollectionUtils.isEmpty(ruleBoIds)) {
                continue;
            }
            List<DynamicObject> ruleDys = Lists.newArrayListWithExpectedSize(ruleBoIds.size());
            for (Long ruleBoId : ruleBoIds) {
                List<DynamicObject> ruleList = ruleMap.get(ruleBoId);
                // A boId of 0 is skipped, as is a boId for which the query returned no versions.
                if (ruleBoId != 0 && WTCCollections.isNotEmpty(ruleList)) {
                    ruleDys.addAll(ruleList);
                }
            }
            requestParam.setRule(ruleDys);
        }
        LOG.info("PlanRuleEngineService.matchResult2Rule.end");
    }

    /**
     * 获取匹配结果中的规则包
     *
     * @param matchResult 匹配结果
     * @param ruleIdSet 规则集合
     * @return 规则实体标识
     */
    private String getMatchRule(Map<String, Object> matchResult, Set<Long> ruleIdSet) {
        // Stays empty when the match result has no "rule" entry holding a DynamicObject or
        // DynamicObjectCollection, and getRuleList then returns an empty map.
        String entityId = "";

        for (Entry<String, Object> entry : matchResult.entrySet()) {
            String key = entry.getKey();
            // Only the "rule" entry of a match result names rule packages; other entries are
            // ignored here.
            if (!"rule".equals(key)) {
                continue;
            }

            Object value = entry.getValue();
            // A single rule object adds one boId, read from its "id" field.
            if (value instanceof DynamicObject) {
                DynamicObject rule = (DynamicObject)value;
                // 收集规则boId 用于批量查询
                long ruleBoId = rule.getLong("id");
                ruleIdSet.add(ruleBoId);
                entityId = rule.getDynamicObjectType().getName();
            }
            // A rule collection adds every element's id; the entity name is taken from the
            // collection's type.
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection valueDyCollection = (DynamicObjectCollection)value;

                for (DynamicObject valDy : valueDyCollection) {
                    long ruleBoId = valDy.getLong("id");
                    ruleIdSet.add(ruleBoId);
                }
                entityId = valueDyCollection.getDynamicObjectType().getName();
            }
        }
        return entityId;
    }

    /**
     * 批量查询规则
     *
     * @param ruleIdSet 规则boid集合
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param entityType 规则实体标识
     * @return 按boid分组的规则
     */
    private Map<Long, List<DynamicObject>> getRuleList(Set<Long> ruleIdSet, Date startDate, Date endDate,
        String entityType) {
        LOG.info("PlanRuleEngineService.getRuleList.begin.entityType:{}", entityType);
        // Without ids or an entity name there is nothing to query, so an empty map is returned.
        if (CollectionUtils.isEmpty(ruleIdSet) || HRStringUtils.isEmpty(entityType)) {
            return Collections.emptyMap();
        }
        // 查询日期范围内的有效历史版本
        QFilter qFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        // Restricts to valid-status rows whose boid is one of the matched rule ids.
        qFilter.and("boid", "in", ruleIdSet);
        // Adds the date-range condition built by AttFileQueryHelper for the batch's begin and end
        // dates.
        QFilter dateFilter =
            AttFileQueryHelper.getDateQFilter(startDate, endDate, true);
        qFilter.and(dateFilter);
        // Adds the version condition produced by WTCHisServiceHelper.isCurrentVersion(false).
        qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));
        LOG.info("PlanRuleEngineService.getRuleList.qFilter:{}", qFilter);
        DynamicObject[] dynamicObjects = new HRBaseServiceHelper(entityType).loadDynamicObjectArray(qFilter.toArray());
        // Rows are grouped by boid, so one rule can map to several dated versions, which are later
        // handed to each request that matched it.
        return Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * Finds the output for the same plan id, an equal date and the same attendance file id; a null
     * date or null file never matches.
     */
    @Override
    public Optional<DynamicObject> getRuleFromRuleEngineParam(List<PlanRuleEngineOutParam> outParamList,
        DynamicObject planDy, Date date, DynamicObject attFileDy) {

        if (CollectionUtils.isEmpty(outParamList)) {
            return Optional.empty();
        }
        // planDy must not be null, since its id is read before any matching.
        long planId = planDy.getLong("id");

        // findAny is used, so when several outputs match the same key any one of them may be
        // returned.
        Optional<PlanRuleEngineOutParam> resultOptional =
            outParamList.stream()
                .filter(
                    outParam -> outParam.getPlan() != null && planId == outParam.getPlan()
                        .getLong("id") && outParam.getAttFileDy() != null
                        && outParam.getDate() != null && date != null && outParam.getDate()
                        .compareTo(date) == 0
                        && attFileDy != null && attFileDy.getLong("id") == outParam.getAttFileDy().getLong("id"))
                .findAny();
        // Yields the time-resolved single rule of the matched output; the Optional is empty when
        // no output matches or that rule is null.
        return resultOptional.map(PlanRuleEngineOutParam::getRule);
    }

    /**
     * 打印请求参数日志
     *
     * @param requestParamMap 入参
     * @param sceneQueryFieldMap 场景查询字段
     */
    private void printLog(Map<String, DynamicObject> requestParamMap, Map<String, String> sceneQueryFieldMap) {
        // Debug-logs the attendance file, employee and two relation records with their scene query
        // fields.
        try {
            RuleEngineHelper.printDebugLog(requestParamMap.get("wtp_attfilebase"),
                sceneQueryFieldMap.get("wtp_attfilebase"),
                "wtp_attfilebase");
            RuleEngineHelper.printDebugLog(requestParamMap.get("hrpi_employee"),
                sceneQueryFieldMap.get("hrpi_employee"),
                "hrpi_employee");
            RuleEngineHelper.printDebugLog(requestParamMap.get("hrpi_empentrel"),
                sceneQueryFieldMap.get("hrpi_empentrel"),
                "hrpi_empentrel");
            RuleEngineHelper.printDebugLog(requestParamMap.get("hrpi_empposorgrel"),
                sceneQueryFieldMap.get("hrpi_empposorgrel"),
                "hrpi_empposorgrel");
        } catch (Exception exception) {
            // Logging failures are swallowed so that a logging error never stops the engine call.
            LOG.warn("PlanRuleEngineService.printLog error", exception);
        }
    }

}
