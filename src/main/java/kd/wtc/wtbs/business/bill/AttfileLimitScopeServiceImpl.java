/*
 * Decides whether an attfile record satisfies a limit condition stored as JSON, and builds the
 * per-record facts those conditions test. matchRuleCal takes record and employee ids from the
 * rules and calls queryAttfileVersionInfo, which loads each record and fills an AttfileLimitScope
 * from several personal data sources. It then runs matchLimit once per rule. matchLimit
 * deserializes the condition into an AccessDto and evaluates each ConditionDto into a shared map
 * of keyed booleans. getResult combines that map with the expression string into the verdict. Only
 * the "age" segment is registered in MAPPING, so any other non-configuration condition raises a
 * business exception.
 */
package kd.wtc.wtbs.business.bill;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecondition.RuleConditionResultMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.rulecondition.ThreeFunction;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 对人员异动信息的限定条件验证工具服务类
 */
public class AttfileLimitScopeServiceImpl implements IAttfileLimitScopeService {
    /**
     * Maps the last segment of a condition's param path to a getter on AttfileLimitScope; a
     * segment missing from this map makes matchLimit throw.
     */
    private static final Map<String, Function<AttfileLimitScope, Object>> MAPPING = ImmutableMapUtil.of("age", sp -> Objects.isNull(sp.getAge()) ? null : sp.getAge());
    /**
     * 异动信息的自定义查询业务领域模型信息
     */
    private static final String QUERYFIELD = "id,employee.id,assignment.id,org.id,affiliateadminorg.id,workplace.id";
    private static final Log LOG = WTCLogFactory.getLog(AttfileLimitScopeServiceImpl.class);

    @Override
    public boolean matchLimit(AttfileLimitScope scope, String conditionJson) {
        // Passes null retrieval dimensions, which reach configItemRetrieval for configuration-type
        // conditions.
        return matchLimit(scope, conditionJson, null);
    }

    @Override
    public boolean matchLimit(AttfileLimitScope scope, String conditionJson, RuleConditionValues retrievalDimension) {
        //限定条件json为空或者序列化对象为空的时候直接算过了
        if (HRStringUtils.isEmpty(conditionJson)) {
            return true;
        }

        AccessDto accessDto = SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
        // A JSON string that deserializes to null also counts as a pass.
        if (accessDto == null) {
            return true;
        }

        List<ConditionDto> conditionList = accessDto.getConditionList();
        String conditionExpressStr = accessDto.getConditionExpressStr();

        //根据paramType、param，key是拼接的字符串 value是限定条件的值
        Map<String, Boolean> map = Maps.newHashMapWithExpectedSize(16);

        for (ConditionDto dto : conditionList) {
            //判断是不是检索，还有看是哪个检索类型
            String retrievalWay = dto.getRetrievalWay();
            if (HRStringUtils.isNotEmpty(retrievalWay)) {
                // Configuration retrieval writes its own result into map and skips the field
                // lookup below; any other non-empty retrieval way falls through to the normal
                // path.
                if (RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)) {
                    //配置项
                    RuleConditionCommonService.configItemRetrieval(dto, map, retrievalDimension);
                    continue;
                }
            }

            String param = dto.getParam();//param属性：形如 xxx.laborrelstatus.id
            String paramType = dto.getParamType();
            // For dynamicObject params ".id" is removed before splitting, so "a.laborrelstatus.id"
            // becomes "a.laborrelstatus" with last segment "laborrelstatus"; for other types a
            // trailing ".id" leaves "id" as the segment.
            if (HRStringUtils.equals(paramType, "dynamicObject")) {
                param = param.replace(".id", "");
            }
            String[] split = param.split("\\.");
            //到最后一个对象。最后一个对象就是我们限定条件要比较的值。
            String substring = split[split.length - 1];

            Function<AttfileLimitScope, Object> attfileLimitScopeObjectFunction = MAPPING.get(substring);

            // An unregistered segment fails the whole evaluation instead of being skipped, after
            // logging its code.
            if (attfileLimitScopeObjectFunction == null) {
                LOG.warn("存在不支持的限定条件场景,编码为：{}", substring);

                // The template is loaded with no arguments, and MessageFormat then fills {0} with
                // the segment.
                String tip = ResManager.loadKDString("存在不支持的限定条件场景,编码为：{0}。", "AttfileLimitScopeServiceImpl_0",
                        "wtc-wtbs-business", new Object[0]);
                throw new KDBizException(MessageFormat.format(tip, substring));
            }

            // The extracted value may be null, for example when the age was never set on the
            // scope.
            Object invoke = attfileLimitScopeObjectFunction.apply(scope);

            // The matcher is chosen by paramType and writes its boolean into map; an unknown type
            // adds nothing for this condition.
            ThreeFunction<ConditionDto, Object, Map<String, Boolean>> paramMatchFunc = RuleConditionResultMatchService.getParamMatchFunc(dto.getParamType());
            if (paramMatchFunc != null) {
                paramMatchFunc.apply(dto, invoke, map);
            }
        }
        // The expression string decides how the collected booleans combine into the final answer.
        return getResult(conditionExpressStr, map);
    }

    /**
     * 过滤计算规则
     *
     * @param matchRuleCalList 需要处理的计算规则列表
     */
    @Override
    public Map<MatchRuleCal, Boolean> matchRuleCal(List<MatchRuleCal> matchRuleCalList) {
        // k:计算规则  v:是否命中标识
        Map<MatchRuleCal, Boolean> result = new HashMap<>(4);
        // Null or empty input returns an immutable empty map rather than the HashMap created
        // above.
        if (CollectionUtils.isEmpty(matchRuleCalList)){
            return Collections.emptyMap();
        }
        // 使用需要获取匹配的条件的人员异动id，便于后续使用异动信息进行规则条件判断
        Set<Long> idSet = matchRuleCalList.stream()
                .map(e -> e.getAttFileVersionDy().getLong("id"))
                .collect(Collectors.toSet());
        // 人员id列表
        List<Long> attpersonList = new ArrayList<>(10);
        if (!CollectionUtils.isEmpty(matchRuleCalList)) {
            for (MatchRuleCal matchRuleCal : matchRuleCalList) {
                // 异动信息属性
                DynamicObject attFileVersionDy = matchRuleCal.getAttFileVersionDy();
                if (attFileVersionDy == null) {
                    continue;
                }
                // 员工
                Object employee = attFileVersionDy.get("employee");
                if (employee == null) {
                    continue;
                }
                // employee may be stored as a raw id or as a loaded object; any other type is
                // ignored.
                if (employee instanceof Long) {
                    // 员工id
                    attpersonList.add((Long) employee);
                } else if (employee instanceof DynamicObject) {
                    // 如果是对象取主键
                    attpersonList.add(((DynamicObject) employee).getLong("id"));
                }
            }
        }
        // Whenever idSet is non-empty the query filters by record id; the employee list then only
        // drives the employee and personal-data lookups.
        Map<Long, AttfileLimitScope> limitScopeMap = this.queryAttfileVersionInfo(idSet, attpersonList);
        for (MatchRuleCal matchRuleCal : matchRuleCalList) {
            // A null or zero needed type means no type restriction; otherwise a mismatch records
            // false and skips the limit check.
            if (matchRuleCal.getNeedMatchTypeId() != null && matchRuleCal.getNeedMatchTypeId() != 0) {
                // 异动类型是否匹配
                boolean typeEquals = matchRuleCal.getRuleCalTypeId() == matchRuleCal.getNeedMatchTypeId();
                if (!typeEquals) {
                    result.put(matchRuleCal, Boolean.FALSE);
                    continue;
                }
            }
            DynamicObject attFileVersionDy = matchRuleCal.getAttFileVersionDy();
            AttfileLimitScope scope = limitScopeMap.get(attFileVersionDy.getLong("id"));
            // The two-argument matchLimit is used, so configuration conditions get null retrieval
            // dimensions.
            boolean matchLimit = this.matchLimit(scope, matchRuleCal.getCalCulDes());
            result.put(matchRuleCal, matchLimit);
        }
        return result;
    }

    /**
     * 查询所有异动信息进行组装
     *
     * @param idSet 异动信息主键id
     */
    @Override
    public Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> idSet, List<Long> employeeIdList) {
        // Both dates are today, so employee rows are fetched for the current day only.
        return queryAttfileVersionInfo(idSet, employeeIdList, WTCDateUtils.toDate(LocalDate.now()), WTCDateUtils.toDate(LocalDate.now()));
    }

    /**
     * 查询所有异动信息进行组装
     *
     * @param idSet         异动信息主键id
     * @param employeeIdList 员工id
     * @param startDate     开始时间
     * @param endDate       结束时间
     * @return 人员匹配信息
     */
    @Override
    public Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> idSet, List<Long> employeeIdList, Date startDate, Date endDate) {
        // 查询条件与idSet与attpersonId任意一个
        QFilter qFilter;
        // Record ids take priority; the employee filter applies only when no ids are given.
        if (CollectionUtils.isEmpty(idSet)) {
            qFilter = new QFilter("employee", "in", employeeIdList);
        } else {
            qFilter = new QFilter("id", "in", idSet);
        }
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setqFilter(qFilter);
        attFileQueryParam.setProperties(QUERYFIELD);
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // No matching records returns an immutable empty map.
        if (WTCCollections.isEmpty(attFileDys)) {
            return Collections.emptyMap();
        }
        int attFileSize = attFileDys.size();
        Map<Long, AttfileLimitScope> limitScopeMap = new HashMap<>(attFileSize);
        Set<Long> employeeIdByAttFileSet = new HashSet<>(attFileSize);
        Map<Long, Long> attFileAndPersonId = new HashMap<>(attFileSize);
        Map<Long, Long> attFileAndAssignmentId = new HashMap<>(attFileSize);
        Set<Long> assignmentIds = new HashSet<>(attFileSize);
        Map<Long, List<DynamicObject>> employeeMap = WTCCollections.modifiableEmptyMap();
        // Employee rows are fetched for the date range only when employee ids are given; otherwise
        // employeeMap stays empty and each scope's employee list is null.
        if (WTCCollections.isNotEmpty(employeeIdList)) {
            employeeMap = RuleConditionCommonService.getEmployee(Lists.newArrayList(startDate, endDate),
                    Sets.newHashSet(employeeIdList));
        }
        for (DynamicObject rs : attFileDys) {
            AttfileLimitScope attfileLimitScope = new AttfileLimitScope();
            long attfileId = rs.getLong("id");
            long employeeId = rs.getLong("employee.id");
            long assignmentId = rs.getLong("assignment.id");
            // A zero record id skips collecting the employee and attaching employee rows.
            if (attfileId != 0) {
                employeeIdByAttFileSet.add(employeeId);
                attfileLimitScope.setEmployeeDys(employeeMap.get(employeeId));
            }
            // A zero assignment id stays out of the lookup set but is still recorded against the
            // record.
            if (assignmentId != 0) {
                assignmentIds.add(assignmentId);
            }
            attfileLimitScope.setWorkplace(rs.getLong("workplace.id"));
            attfileLimitScope.setOrg(rs.getLong("org.id"));
            attfileLimitScope.setAffiliateadminorg(rs.getLong("affiliateadminorg.id"));
            attFileAndPersonId.put(attfileId, employeeId);
            attFileAndAssignmentId.put(attfileId, assignmentId);
            limitScopeMap.put(attfileId, attfileLimitScope);
        }
        Set<Long> employeeIds = new HashSet<>(employeeIdByAttFileSet.size());
        // Caller-supplied employee ids replace those read from the records, so when both exist
        // only the caller's list is used for the lookups.
        if (!CollectionUtils.isEmpty(employeeIdList)) {
            employeeIds = new HashSet<>(employeeIdList);
        } else {
            employeeIds.addAll(employeeIdByAttFileSet);
        }
        //组装个人业务信息
        Map<Long, DynamicObject> pernontspropMap = RuleConditionCommonService.getPernontsprop(employeeIds);
        Map<Long, DynamicObject> trialPeriodMap = RuleConditionCommonService.getTrialPeriod(assignmentIds);
        Map<Long, DynamicObject> empJobRelMap = RuleConditionCommonService.getEmpJobRel(assignmentIds);
        Map<Long, DynamicObject> empentRelMap = RuleConditionCommonService.getEmpentRel(employeeIds);
        Map<Long, DynamicObject> perSerlenMap = RuleConditionCommonService.getPerSerlenMap(assignmentIds);
        //遍历，查询个人相关的信息
        for (Map.Entry<Long, AttfileLimitScope> longAttfileLimitScopeEntry : limitScopeMap.entrySet()) {
            AttfileLimitScope value = longAttfileLimitScopeEntry.getValue();
            Long attFileVid = longAttfileLimitScopeEntry.getKey();
            Long employeeId = attFileAndPersonId.get(attFileVid);
            Long assignmentId = attFileAndAssignmentId.get(attFileVid);
            //根据人员id获取具体信息并设置到类中
            DynamicObject pernontsprop = pernontspropMap.get(employeeId);
            DynamicObject trialPeriodDynamicObject = trialPeriodMap.get(assignmentId);
            DynamicObject empJobRelDynamicObject = empJobRelMap.get(assignmentId);
            DynamicObject empentRelDynamicObject = empentRelMap.get(employeeId);
            DynamicObject perSerlenDynamicObject = perSerlenMap.get(assignmentId);
            // Each source is optional, and a missing row leaves the matching scope fields unset.
            if (null != pernontsprop) {
                value.setGender(RuleConditionCommonService.getLongDefaultValue(pernontsprop.get("gender.id")));
                value.setAge(RuleConditionCommonService.getIntegerDefaultValue(pernontsprop.get("age")));
            }
            if (empentRelDynamicObject != null) {
                value.setEntrydate(empentRelDynamicObject.getDate("entrydate"));
                value.setLaborrelstatus(RuleConditionCommonService.getLongDefaultValue(empentRelDynamicObject.get("laborrelstatus.id")));
            }
            if (trialPeriodDynamicObject != null) {
                // The regular date is taken from the realendate field of the trial-period row.
                value.setRegulardate(trialPeriodDynamicObject.getDate("realendate"));
            }
            if (empJobRelDynamicObject != null) {
                value.setJoblevel(RuleConditionCommonService.getLongDefaultValue(empJobRelDynamicObject.get("joblevel.id")));
                value.setJobgrade(RuleConditionCommonService.getLongDefaultValue(empJobRelDynamicObject.get("jobgrade.id")));
                // setObseq is filled from the jobseq.id field of the job relation row.
                value.setObseq(RuleConditionCommonService.getLongDefaultValue(empJobRelDynamicObject.get("jobseq.id")));
            }
            if (perSerlenDynamicObject != null) {
                value.setBeginservicedate(perSerlenDynamicObject.getDate("joinworktime"));
            }

        }
        return limitScopeMap;
    }

    /**
     * Delegates the whole expression evaluation to RuleConditionResultMatchService.getMatchResult
     * with the collected map.
     */
    public static boolean getResult(String expression, Map<String, Boolean> params) {
        return RuleConditionResultMatchService.getMatchResult(expression, params);
    }
}
