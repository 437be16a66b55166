/*
 * Stores per-record filter condition configs and evaluates them against employees, returning the
 * ids of the employees or attendance files that satisfy the config's boolean expression.
 * getFilterInfo loads the config by entity number and base data id and sorts its condition
 * parameters by prefix into the fields to select per source. It then walks the employee ids in
 * batches of 5000. Each batch goes to either the employee path or the attendance-file path, which
 * fetch the data, fill a parameter map per record and hand it to judgeByFillData. saveConfig and
 * updateConfig validate the condition text before writing to the wtbd_perfilterconfig entity.
 */
package kd.wtc.wtbs.business.personfilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.person.JobDetailsQuery;
import kd.wtc.wtbs.business.person.WTCAssignmentQuerySupport;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionHelper;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.WTCBooleanPareUtils;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleValidateInfo;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.tuple.MutablePair;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

/**
 * @Description 个人范围过滤服务实现
 */
public class PersonFilterServiceImpl implements IPersonFilterService {

    private static final Log LOG = LogFactory.getLog(PersonFilterServiceImpl.class);
    /**
     * Single shared instance; the constructor is private, so callers go through getInstance and
     * every caller shares the static helpers below.
     */
    private static final PersonFilterServiceImpl PERSON_FILTER_SERVICE = new PersonFilterServiceImpl();
    private static HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("wtbd_perfilterconfig");
    private static HRBaseServiceHelper ATTPERSON_HELPER = new HRBaseServiceHelper("wtp_attendperson");
    /**
     * Condition parameters are namespaced by these prefixes, e.g.
     * "hrpi_employee.hrpi_employee.name"; the prefix picks the data source and the remainder is
     * the field read from it.
     */
    private static String ATTFILE_PREFIX = "attfile.wtp_attfilebase.";
    private static String EMPLOYEE_PREFIX = "hrpi_employee.hrpi_employee.";

    private static String EMPENTREL_PREFIX = "hrpi_empentrel.hrpi_empentrel.";
    private static String EMPPOSORGREL_PREFIX = "hrpi_empposorgrel.hrpi_empposorgrel.";
    private static String TRIALPERIOD_PREFIX = "hrpi_trialperiod.hrpi_trialperiod.";
    /**
     * Upper bound on employee ids per query round in processInBatches.
     */
    private static Integer BATCH_SIZE = 5000;

    private static String EMPLOYEE = "employee";

    private PersonFilterServiceImpl() {
    }

    public static PersonFilterServiceImpl getInstance() {
        return PERSON_FILTER_SERVICE;
    }

    @Override
    public Map<String, Object> getFilterInfo(Long baseDataId, String entityNumber, Set<Long> employeeIds) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
        if (baseDataId == null || entityNumber == null || employeeIds == null) {
            return resultMap;
        }
        RuleConditionInfo accessDto = queryConfig(entityNumber, baseDataId);
        if (accessDto == null) {
            return resultMap;
        }
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        List<String> selectPropertiesOfEmployee = getStrDelPrefix(conditionList, EMPLOYEE_PREFIX);
        List<String> selectPropertiesOfEmpentrel = getStrDelPrefix(conditionList, EMPENTREL_PREFIX);
        List<String> selectPropertiesOfEmpposorgrel = getStrDelPrefix(conditionList, EMPPOSORGREL_PREFIX);
        // True when at least one condition reads employee, employment-relation or
        // position-org-relation fields.
        boolean containPerson = selectPropertiesOfEmployee.isEmpty() && selectPropertiesOfEmpentrel.isEmpty() && selectPropertiesOfEmpposorgrel.isEmpty() ? false : true;
        LOG.info("PersonFilterServiceImpl.getFilterInfo selectPropertiesOfEmployee={}", selectPropertiesOfEmployee);

        List<String> selectPropertiesOfAttFile = getStrDelPrefix(conditionList, ATTFILE_PREFIX);
        boolean containAttFile = selectPropertiesOfAttFile.isEmpty() ? false : true;

        // Employee fields are read through the attendance file's employee reference rather than by
        // a separate employee query. For the employee key "name", "employee.name" is added. The
        // id, bsed and bsled fields are added because later steps key data by id and read the two
        // dates.
        if (selectPropertiesOfAttFile.size() > 0) {
            selectPropertiesOfAttFile.add(EMPLOYEE);
            for (String personKey : selectPropertiesOfEmployee) {
                selectPropertiesOfAttFile.add("employee".concat(".").concat(personKey));
            }
            selectPropertiesOfAttFile.add("id");
            selectPropertiesOfAttFile.add("bsed");
            selectPropertiesOfAttFile.add("bsled");
        }
        LOG.info("PersonFilterServiceImpl.judgeConditionOfAttFile selectPropertiesOfAttFile={}", selectPropertiesOfAttFile);

        // Copied to a list so processInBatches can slice it; with 12000 ids the batches cover
        // indexes 0–5000, 5000–10000 and 10000–12000.
        List<Long> totalBatch = new ArrayList<>(employeeIds);
        Map<Long, Pair<Date, Date> > attFileAndDateMap = Maps.newHashMapWithExpectedSize(totalBatch.size());

        // Only sources that have selected fields get an entry, so the judge methods can tell by a
        // null lookup whether to query that source at all.
        HashMap<String, List<String>> selectMap = Maps.newHashMap();
        if (!selectPropertiesOfEmpentrel.isEmpty()) {
            selectMap.put("empentrel", selectPropertiesOfEmpentrel);
        }
        if (!selectPropertiesOfEmpposorgrel.isEmpty()) {
            selectMap.put("empposorgrel", selectPropertiesOfEmpposorgrel);
        }
        if (!selectPropertiesOfEmployee.isEmpty()) {
            selectMap.put("employee", selectPropertiesOfEmployee);
        }
        if (containAttFile) {
            selectMap.put("attfile", selectPropertiesOfAttFile);
        }
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(employeeIds.size());
        processInBatches(totalBatch, actualBatch -> {
            // Attendance-file conditions take priority: when any are present, the attendance-file
            // path runs and also covers employee conditions, and the result key is "attfile"
            // holding attendance file ids rather than employee ids.
            if (containPerson && !containAttFile) {
                List<Long> result = judgeConditionOfPerson(actualBatch, accessDto, selectMap);
                setValue(resultMap, "employee", result);
            } else if (containAttFile){
                Map<Long, Pair<Date, Date> > map = Maps.newHashMapWithExpectedSize(actualBatch.size());

                PersonFilterResult result = judgeConditionOfAttFile(actualBatch, accessDto, selectMap);
                if (result.getAttFileEffDateMap() != null) {
                    map.putAll(result.getAttFileEffDateMap());
                }
                setValue(resultMap, "attfile", result.getDataIds());
                // a batch without attendance files yields no boid set
                if (result.getAttFileBoIds() != null) {
                    attFileBoIds.addAll(result.getAttFileBoIds());
                }
                if (!map.isEmpty()) {
                    attFileAndDateMap.putAll(map);
                }
            }
        });
        if (!attFileAndDateMap.isEmpty()) {
            resultMap.put("attfile_effdate", attFileAndDateMap);
        }
        if (WTCCollections.isNotEmpty(attFileBoIds)) {
            resultMap.put("attFileBoids", attFileBoIds);
        }
        return resultMap;
    }

    /**
     * Each batch is copied out of subList so the consumer gets an independent list. An empty input
     * makes no consumer call.
     */
    private <T> void processInBatches(List<T> dataList, Consumer<List<T>> consumer) {
        for (int start = 0; start < dataList.size(); start += BATCH_SIZE) {
            int end = Math.min(start + BATCH_SIZE, dataList.size());
            List<T> batch = new ArrayList<>(dataList.subList(start, end));
            consumer.accept(batch);
        }
    }

    /**
     * Fetches the attendance files of the given employees with the selected fields plus boid,
     * without current-only, permission or status restrictions. It builds a parameter map per file
     * keyed by file id and evaluates the conditions on each. Returns the matching file ids with
     * their boids and date pairs, or an empty result whose getters return null when no file is
     * found.
     */
    private PersonFilterResult judgeConditionOfAttFile(List<Long> employeeIds, RuleConditionInfo accessDto, Map<String, List<String>> selectMap) {

        AttFileQueryParam queryParam = new AttFileQueryParam();
        queryParam.setProperties(String.join(",", selectMap.get("attfile")) + ",boid");
        queryParam.setBeCurrent(Boolean.FALSE);
        queryParam.setAuthCheck(Boolean.FALSE);
        queryParam.setAttStatus(null);
        queryParam.setEmployeeSetIds(new HashSet<>(employeeIds));
        List<DynamicObject> attFileDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);

        List<ConditionInfo> conditionList = accessDto.getConditionList();
        Map<Long, Map<String, Object>> packAgeDataMap = Maps.newHashMapWithExpectedSize(conditionList.size());

        if (attFileDyList.isEmpty()) {
            return new PersonFilterResult();
        }

        Set<Long> employeeSet = Sets.newHashSet(employeeIds);

        List<String> empentrelSelectList = selectMap.get("empentrel");
        // Left empty when no employment fields are needed, so lookups below return null and
        // setParaData skips those keys.
        Map<Long, DynamicObject> employeeId2empentrelMap = Collections.EMPTY_MAP;
        if (empentrelSelectList != null) {
            employeeId2empentrelMap = WTCEmployeeQuerySupport.queryLastEmploymentMapByEmployeeBoIds(employeeSet, String.join(",", empentrelSelectList));
        }

        List<String> jobDetailsSelectList = selectMap.get("empposorgrel");
        Map<Long, DynamicObject> employeeId2empposorgrelMap = Collections.EMPTY_MAP;
        if (jobDetailsSelectList != null) {
            JobDetailsQuery jobDetailsQuery = JobDetailsQuery.of(employeeSet);
            // Only the primary job's details are fetched, giving at most one position-org-relation
            // object per employee.
            jobDetailsQuery.setPrimaryJob(true);
            jobDetailsQuery.setSelectFields(String.join(",", selectMap.get("empposorgrel")));
            employeeId2empposorgrelMap = WTCAssignmentQuerySupport.queryCurrentJobDetailsMapByEmployeeBoIds(jobDetailsQuery);
        }

        LOG.info("PersonFilterServiceImpl.judgeConditionOfAttFile getAttFile.size()={}", attFileDyList.size());

        List<String> collect = conditionList.stream().map(ConditionInfo::getParam).collect(Collectors.toList());
        LOG.info("PersonFilterServiceImpl.judgeConditionOfAttFile collect={}", collect);

        for (DynamicObject attFileDy : attFileDyList) {
            Map<String, Object> packAgeData = Maps.newHashMapWithExpectedSize(16);
            // Employment and job data are keyed by employee, so every attendance file of the same
            // employee sees the same employment and job values.
            long employeeId = attFileDy.getLong("employee");
            for (String conditionKey : collect) {
                if (conditionKey.startsWith(EMPLOYEE_PREFIX)) {
                    String key = WTCStringUtils.delPrefixWithIgnoreCase(conditionKey, EMPLOYEE_PREFIX);
                    // The value is put even when the reference read returns null, unlike
                    // setParaData which skips a missing source object.
                    packAgeData.put(conditionKey, attFileDy.get("employee".concat(".").concat(key)));
                } else if (conditionKey.startsWith(ATTFILE_PREFIX)) {
                    setParaData(packAgeData, conditionKey, attFileDy, ATTFILE_PREFIX);
                } else if (conditionKey.startsWith(EMPENTREL_PREFIX)) {
                    DynamicObject empentrelDy = employeeId2empentrelMap.get(employeeId);
                    setParaData(packAgeData, conditionKey, empentrelDy, EMPENTREL_PREFIX);
                } else if (conditionKey.startsWith(EMPPOSORGREL_PREFIX)) {
                    DynamicObject empposorgrelDy = employeeId2empposorgrelMap.get(employeeId);
                    setParaData(packAgeData, conditionKey, empposorgrelDy, EMPPOSORGREL_PREFIX);
                }
            }
            // Keyed by attendance file id, so judgeByFillData returns file ids, not employee ids.
            packAgeDataMap.put(attFileDy.getLong("id"), packAgeData);
        }
        List<Long> attFileIdList = judgeByFillData(accessDto, packAgeDataMap, conditionList);
        Map<Long, Pair<Date, Date>> attFileEffDateMap = Maps.newHashMapWithExpectedSize(attFileIdList.size());
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(attFileIdList.size());
        // A second pass over the fetched files collects dates and boids only for files that
        // passed, matching them by id.
        if (!attFileIdList.isEmpty()) {
            for (DynamicObject attFileDy : attFileDyList) {
                long attFileId = attFileDy.getLong("id");
                if (attFileIdList.contains(attFileId)) {
                    attFileEffDateMap.put(attFileId, new MutablePair<>(attFileDy.getDate("bsed"), attFileDy.getDate("bsled")));
                    attFileBoIds.add(attFileDy.getLong("boid"));
                }
            }
        }
        PersonFilterResult personFilterResult = new PersonFilterResult();
        personFilterResult.setAttFileEffDateMap(attFileEffDateMap);
        personFilterResult.setDataIds(attFileIdList);
        personFilterResult.setAttFileBoIds(attFileBoIds);
        return personFilterResult;
    }

    /**
     * Same evaluation as the attendance-file path but keyed by employee id. Employee, employment
     * and primary-job data are each queried once for the whole batch. Condition keys with any
     * other prefix are left out of the parameter map.
     */
    private List<Long> judgeConditionOfPerson(List<Long> employeeIds, RuleConditionInfo accessDto, Map<String, List<String>> selectMap) {
        List<ConditionInfo> conditionList = accessDto.getConditionList();

        Set<Long> employeeSet = Sets.newHashSet(employeeIds);

        List<String> employeeSelectList = selectMap.get("employee");
        Map<Long, DynamicObject> employeeId2personDyMap = Collections.emptyMap();
        if (employeeSelectList != null) {
            employeeId2personDyMap = WTCEmployeeQuerySupport.queryEmployeeByIds(employeeSet, String.join(",",employeeSelectList));
        }

        List<String> empentrelSelectList = selectMap.get("empentrel");
        Map<Long, DynamicObject> employeeId2empentrelMap = Collections.emptyMap();
        if (empentrelSelectList != null) {
            employeeId2empentrelMap = WTCEmployeeQuerySupport.queryLastEmploymentMapByEmployeeBoIds(employeeSet, String.join(",",empentrelSelectList));
        }

        List<String> jobDetailsSelectList = selectMap.get("empposorgrel");
        Map<Long, DynamicObject> employeeId2empposorgrelMap = Collections.emptyMap();
        if (jobDetailsSelectList != null) {
            JobDetailsQuery jobDetailsQuery = JobDetailsQuery.of(employeeSet);
            jobDetailsQuery.setPrimaryJob(true);
            jobDetailsQuery.setSelectFields(String.join(",", selectMap.get("empposorgrel")));
            employeeId2empposorgrelMap = WTCAssignmentQuerySupport.queryCurrentJobDetailsMapByEmployeeBoIds(jobDetailsQuery);
        }

        Map<Long, Map<String, Object>> packAgeDataMap = Maps.newHashMapWithExpectedSize(employeeIds.size());
        List<String> collect = conditionList.stream().map(ConditionInfo::getParam).collect(Collectors.toList());
        for (Long employeeId : employeeIds) {
            // An employee with no row in a source map simply lacks those keys in its parameter
            // map; the condition evaluator then sees no value for them.
            Map<String, Object> packAgeData = Maps.newHashMapWithExpectedSize(selectMap.size());
            for (String conditionKey : collect) {
                if (conditionKey.startsWith(EMPLOYEE_PREFIX)) {
                    DynamicObject employeeDy = employeeId2personDyMap.get(employeeId);
                    setParaData(packAgeData, conditionKey, employeeDy, EMPLOYEE_PREFIX);
                } else if (conditionKey.startsWith(EMPENTREL_PREFIX)) {
                    DynamicObject empentrelDy = employeeId2empentrelMap.get(employeeId);
                    setParaData(packAgeData, conditionKey, empentrelDy, EMPENTREL_PREFIX);
                }  else if (conditionKey.startsWith(EMPPOSORGREL_PREFIX)) {
                    DynamicObject empposorgrelDy = employeeId2empposorgrelMap.get(employeeId);
                    setParaData(packAgeData, conditionKey, empposorgrelDy, EMPPOSORGREL_PREFIX);
                }
            }
            packAgeDataMap.put(employeeId, packAgeData);
        }
        return judgeByFillData(accessDto, packAgeDataMap, conditionList);
    }

    /**
     * Copies one field from a source object into the parameter map under the full prefixed key. A
     * null source leaves the key absent instead of storing null.
     */
    private void setParaData(Map<String, Object> packAgeData, String conditionKey, DynamicObject dy, String prefix) {
        if (dy != null) {
            String key = WTCStringUtils.delPrefixWithIgnoreCase(conditionKey, prefix);
            packAgeData.put(conditionKey, dy.get(key));
        }
    }

    /**
     * Merges a batch's ids into the Set already stored under key, so results accumulate across
     * batches. The key is written even for a null or empty batch, so after the first batch it
     * always maps to a possibly empty set. The unchecked cast holds because only this method
     * writes these keys during a call.
     */
    private void setValue(Map<String, Object> resultMap, String key, List<Long> value) {
        Set<Long> set = (Set<Long>) resultMap.get(key);
        if (set == null) {
            set = Sets.newHashSetWithExpectedSize(16);
        }
        if (value != null && !value.isEmpty()) {
            set.addAll(value);
            resultMap.put(key,set);
        } else {
            resultMap.put(key,set);
        }
    }

    /**
     * 多个人员信息过滤保存
     *
     * @param entityNumber
     * @param configs
     * @param baseDataId
     * @return
     */
    @Override
    public Map<String, Object> saveConfig(String entityNumber, String configs, Long baseDataId) {
        // Validation runs before anything is written. A failure returns isSucess false with all
        // validation messages joined with no separator.
        RuleValidateInfo ruleValidateInfo = ConditionValidateService.validCondition(configs);
        Map<String, Object> resMap = new HashMap<>(10);
        if (!ruleValidateInfo.isSuccess()) {
            resMap.put("isSucess", false);
            resMap.put("errorMsg", String.join("", ruleValidateInfo.getMsgList()));
            return resMap;
        }
        // Writes a new row every call without checking for an existing one for the same entity and
        // base data id; updateConfig does that check. If saveOne returns null, the map is returned
        // empty, with neither isSucess nor pkid.
        if (!HRStringUtils.isEmpty(entityNumber) && baseDataId != null) {
            DynamicObject configDyn = CONFIG_HELPER.generateEmptyDynamicObject();
            configDyn.set("metanumber", entityNumber);
            configDyn.set("basedataid", baseDataId);
            configDyn.set("conditions", configs);
            DynamicObject res = (DynamicObject) CONFIG_HELPER.saveOne(configDyn);
            if (res != null) {
                resMap.put("isSucess", true);
                resMap.put("pkid", res.getPkValue());
            }
            return resMap;
        } else {
            resMap.put("isSucess", false);
            resMap.put("errorMsg", ResManager.loadKDString("请按照要求传入参数", "PersonFilterServiceImpl_0", "wtc-wtbs-business", new Object[0]));
            return resMap;
        }
    }

    @Override
    public Map<String, Object> updateConfig(String entityNumber, String configs, Long baseDataId) {
        RuleValidateInfo ruleValidateInfo = ConditionValidateService.validCondition(configs);
        Map<String, Object> resMap = new HashMap<>(10);
        if (!ruleValidateInfo.isSuccess()) {
            resMap.put("isSucess", false);
            resMap.put("errorMsg", String.join("", ruleValidateInfo.getMsgList()));
            return resMap;
        }
        QFilter qFilter = new QFilter("metanumber", "=", entityNumber);
        QFilter qFilter1 = new QFilter("basedataid", "=", baseDataId);
        DynamicObject configDyn = CONFIG_HELPER.loadDynamicObject(new QFilter[]{qFilter, qFilter1});
        if (configDyn == null) {
            return saveConfig(entityNumber, configs, baseDataId);
        } else {
            configDyn.set("conditions", configs);
            DynamicObject res = (DynamicObject) CONFIG_HELPER.updateOne(configDyn);
            if (res != null) {
                resMap.put("isSucess", true);
                resMap.put("pkid", res.getPkValue());
            }
            return resMap;
        }
    }

    @Override
    public String queryConfig(Long pkid) {
        DynamicObject dyn = CONFIG_HELPER.queryOne(pkid);
        return dyn == null ? "" : dyn.getString("conditions");
    }

    /**
     * 根据人员条件模型，获取满足条件的配置
     *
     * @param accessDto         配置
     * @param packAgeDataMap    人员参数填充为表达式结算的数据，如{id：数据map}
     * @param conditionList     人员中具体条件
     * @return 满足条件的人员id
     */
    private List<Long> judgeByFillData(RuleConditionInfo accessDto, Map<Long, Map<String, Object>> packAgeDataMap, List<ConditionInfo> conditionList) {
        // Every condition is evaluated for each record and stored in resultMap by the evaluator. A
        // condition that throws is logged and left out of resultMap, and the rest still run. The
        // results are then substituted into the config's expression list to build a boolean
        // expression string. A record is kept only when that string evaluates to true; an
        // evaluation error drops the record. The order of the returned ids follows the HashMap's
        // iteration.
        List<Long> filterPersonIds = Lists.newArrayListWithCapacity(packAgeDataMap.size());
        packAgeDataMap.forEach((personId, data) -> {
            Map<String, Boolean> resultMap = Maps.newHashMapWithExpectedSize(data.size());
            conditionList.forEach(conditionDto -> {
                try {
                    JudgeConditionHelper.judgeCondition(data, resultMap, conditionDto);
                } catch (Exception ignore) {
                    LOG.warn("PersonFilterServiceImpl judgeCondition error personId:{},data:{},error{}", personId, data, ignore);
                }
            });
            StringBuilder expressStr = JudgeConditionService.getExpressStr(resultMap, accessDto.getConditionExpressList());
            try {
                boolean dealBrackets = WTCBooleanPareUtils.dealBrackets(String.valueOf(expressStr));
                if (dealBrackets) {
                    filterPersonIds.add(personId);
                }
            } catch (Exception ignore) {
                LOG.warn("PersonFilterServiceImpl dealBrackets error personId:{},expressStr:{},error{}", personId, expressStr, ignore);
            }
        });
        return filterPersonIds;
    }

    /**
     * 获取1中以2开头的数据，并去掉2
     *
     * @param conditionList 所有配置项
     * @param prefix        前缀
     * @return 满足条件的项
     */
    private List<String> getStrDelPrefix(List<ConditionInfo> conditionList, String prefix) {
        // The prefix match is case-sensitive while the removal ignores case. Duplicates are
        // removed, so two conditions on "hrpi_employee.hrpi_employee.name" yield a single "name".
        List<String> prefixStrs = conditionList.stream().map(ConditionInfo::getParam).
                filter(p -> p.startsWith(prefix)).collect(Collectors.toList());
        List<String> params = Lists.newArrayListWithCapacity(prefixStrs.size());
        for (String prefixStr : prefixStrs) {
            params.add(WTCStringUtils.delPrefixWithIgnoreCase(prefixStr, prefix));
        }
        return params.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Loads and parses the conditions of the config for the entity number and base data id. A
     * missing row throws a KDBizException; unparsable JSON is logged and yields null, which makes
     * getFilterInfo return an empty map.
     */
    private RuleConditionInfo queryConfig(String entityNumber, Long baseDataId) {
        DynamicObject query = CONFIG_HELPER.queryOne("conditions", new QFilter[]{
                new QFilter("metanumber", "=", entityNumber),
                new QFilter("basedataid", "=", baseDataId)});
        if (query == null) {
            LOG.warn("PersonFilterServiceImpl_queryConfig query result is null,entityNumber = {},baseDataId = {}", entityNumber, baseDataId);
            throw new KDBizException(ResManager.loadKDString("当前过滤配置不存在。", "PersonFilterServiceImpl_1", "wtc-wtbs-business", new Object[0]));
        }
        String conditions = query.getString("conditions");
        try {
            return SerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        } catch (Exception ex) {
            LOG.warn("JsonProcessingException:", ex.getMessage());
        }
        return null;
    }

    @Override
    public List<DynamicObject> batchQueryConfig(String metanumber, List<Long> baseDataIds) {
        // Matches rows of one entity number whose base data id is in the given list, returning
        // conditions, basedataid and metanumber for each.
        DynamicObject[] query = CONFIG_HELPER.query("conditions,basedataid,metanumber", new QFilter[]{
                new QFilter("metanumber", "=", metanumber),
                new QFilter("basedataid", "in", baseDataIds)});
        return Arrays.asList(query);
    }
}
