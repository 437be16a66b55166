/*
 * Turns attendance plan requests into rule-engine input: the entity objects, filter conditions and
 * business unit each request needs. getRequestInitParam must run first on the same request list.
 * It collects file and person ids and the date span, and resolves each plan to a policy through
 * wtp_ruleassociation rows with ruleset "2", then to a brm_scene record. From that scene it builds
 * each request's input and output parameter maps. loadRequestParams then bulk-queries file,
 * employee, employment and job-detail history plus schedule data, and fills each request with the
 * versions valid on its date. Both steps share the PlanRuleEngineInitParam and change the request
 * objects in place.
 */
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.person.JobDetailsQuery;
import kd.wtc.wtbs.business.person.WTCAssignmentQuerySupport;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.ruleengine.RuleEngineHelper;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryDto;
import kd.wtc.wtbs.business.ruleengine.SceneQueryPropMode;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInitParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineRequestParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 规则引擎工具类
 */
public class PlanRuleEngineHelper {

    private static final Log LOG = LogFactory.getLog(PlanRuleEngineHelper.class);

    /**
     * Shared across all calls; getPolicyByPlanIds reads plan to policy associations through it.
     */
    private static final HRBaseServiceHelper RULEASSOCIATION_HELPER = new HRBaseServiceHelper("wtp_ruleassociation");

    /**
     * Shared across all calls; getSceneByNumbers loads whole scene records through it, so their
     * input and output parameter entries are present.
     */
    private static final HRBaseServiceHelper SCENE_HELPER = new HRBaseServiceHelper("brm_scene");

    /**
     * Expects initParam from getRequestInitParam on this same list, because it reads the plan
     * policy and plan scene maps and each request's scene input map set there. Requests whose plan
     * is null or has no policy are skipped and get no filter conditions or request map.
     */
    public static void loadRequestParams(PlanRuleEngineInitParam initParam,
                                         List<PlanRuleEngineRequestParam> requestParamList) {
        // The list feeds the employee history query and the log line; the set form feeds the
        // employment and job-detail queries.
        List<Long> personIdList = Lists.newArrayList(initParam.getAttPersonBoIds());
        LOG.info("PlanRuleEngineHelper.loadRequestParams personIdList={}", personIdList);
        Set<Long> employeeSet = Sets.newHashSet(personIdList);

        // 获取需要查询的字段
        Set<Long> sceneIdSet = initParam.getPlanSceneMap().values().stream()
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toSet());
        RuleEngineHelper instance = RuleEngineHelper.getInstance();
        // Scene ids come from every scene mapped in initParam. The result is keyed by entity name,
        // for example "wtp_attfilebase" or "hrpi_employee", and each value holds that entity's
        // extra field sets.
        Map<String, SceneQueryPropMode> sceneQueryPropModeMap = RuleEngineHelper.getInstance().getExtraQueryFields(new RuleEngineQueryDto(null, null, null, null, null, sceneIdSet));

        // This entry supplies both the schedule fields for the schedule query and the normal
        // fields merged into the attendance file select list.
        SceneQueryPropMode attFileSceneQueryPropMode = sceneQueryPropModeMap.get("wtp_attfilebase");
        //排班表的信息
        Map<String, Map<Long, List<DynamicObject>>> planScheduleMap = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(new ArrayList<>(attFileSceneQueryPropMode.getExtraQueryScheduleFields()), new ArrayList<>(initParam.getAttFileBoIds()));

        String attFileSelectFields = instance.getAllQueryFields("wtp_attfilebase", null, sceneQueryPropModeMap);
        // empposorgrel.id must be selected so each file version's job-detail reference can be read
        // below, whatever the scene asks for.
        attFileSelectFields = RuleEngineHelper.appendIfNoContains(attFileSelectFields, "empposorgrel.id");

        // 查询考勤档案
        Map<Long, List<DynamicObject>> attFileHisMap = getHisMapNew("boid", "wtp_attfilebase", new ArrayList<>(initParam.getAttFileBoIds()), attFileSelectFields, attFileSceneQueryPropMode);
        // 获取任职经历id
        Set<Long> empposRelIdSet = attFileHisMap.values().stream()
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "empposorgrel"))
                .collect(Collectors.toSet());

        // May be null when no scene references this entity; the helpers below then query without
        // an explicit field list.
        SceneQueryPropMode empEntRelSceneQueryPropMode = sceneQueryPropModeMap.get("hrpi_empentrel");

        // Keyed by employee boid. Each value is a timeline of versions bounded by startdate and
        // enddate rather than bsed and bsled.
        Map<Long, List<DynamicObject>> empEntRelHisMap = getEmpEntRelDynamicObjectMap(employeeSet, empEntRelSceneQueryPropMode);

        String employeeSelectFields = instance.getAllQueryFields("hrpi_employee", null, sceneQueryPropModeMap);
        // 人员信息
        SceneQueryPropMode employeeSceneQueryPropMode = sceneQueryPropModeMap.get("hrpi_employee");
        // Keyed by employee boid; versions are later matched on bsed and bsled like the attendance
        // file.
        Map<Long, List<DynamicObject>> employeeHisMap = getHisMapNew("boid", "hrpi_employee", personIdList, employeeSelectFields, employeeSceneQueryPropMode);

        // 任职经历
        SceneQueryPropMode empPosOrgRelSceneQueryPropMode = sceneQueryPropModeMap.get("hrpi_empposorgrel");
        // Narrowed twice, to these employees and to the job-detail ids that the file versions
        // point at. The result is re-keyed by job-detail id, so it can be looked up straight from
        // a file version.
        Map<Long, DynamicObject> empPosOrgRelDyMap = getEmpposRelDyMapByIds(employeeSet, empposRelIdSet, empPosOrgRelSceneQueryPropMode);


        // This map belongs to initParam and is written in place, recording the field list used for
        // each entity. An empty string means the scene asked for no extra fields.
        Map<String, String> sceneQueryFieldMap = initParam.getSceneQueryFieldMap();
        sceneQueryFieldMap.put("wtp_attfilebase", attFileSelectFields);
        sceneQueryFieldMap.put("hrpi_employee", employeeSelectFields);
        sceneQueryFieldMap.put("hrpi_empposorgrel", empPosOrgRelSceneQueryPropMode == null || WTCCollections.isEmpty(empPosOrgRelSceneQueryPropMode.getExtraQueryNormalFields()) ? "" : String.join(",", empPosOrgRelSceneQueryPropMode.getExtraQueryNormalFields()));
        sceneQueryFieldMap.put("hrpi_empentrel", empEntRelSceneQueryPropMode == null || WTCCollections.isEmpty(empEntRelSceneQueryPropMode.getExtraQueryNormalFields()) ? "" : String.join(",", empEntRelSceneQueryPropMode.getExtraQueryNormalFields()));



        // Each request is matched against the bulk-loaded maps by its own file boid, employee id
        // and date, so no further query runs per request apart from schedule base data lookups.
        for (PlanRuleEngineRequestParam requestParam : requestParamList) {
            DynamicObject plan = requestParam.getPlan();
            if (plan == null) {
                continue;
            }
            // Keyed by plan id as built in getPolicyPlanMapByPlanIds; plans with no ruleset "2"
            // association or no policy row are absent.
            DynamicObject policyDy = initParam.getPlanPolicyMap().get(plan.getLong("id"));
            if (policyDy == null) {
                continue;
            }
            DynamicObjectCollection entryBuList = policyDy.getDynamicObjectCollection("entrybulist");
            // Only the first business-unit entry's number is used, even when the policy lists
            // several.
            if (WTCCollections.isNotEmpty(entryBuList)) {
                requestParam.setBuNumber(entryBuList.get(0).getString("entitybu.number"));
            }
            //筛选条件集合
            DynamicObjectCollection entryRuleList = policyDy.getDynamicObjectCollection("entryrulelist");
            List<String> filterConditionList = Lists.newArrayListWithExpectedSize(entryRuleList.size());
            // Disabled rule entries are dropped. The enabled ones keep their entry order, so the
            // list lines up with the policy's rule order.
            for (DynamicObject object : entryRuleList) {
                if (object.getBoolean("ruleenable")) {
                    filterConditionList.add(object.getString("filtercondition"));
                }
            }
            requestParam.setFilterConditionList(filterConditionList);
            requestParam.setPolicyId(policyDy.getLong("id"));


            // The size is only a capacity hint; at most four entries are put here.
            Map<String, DynamicObject> requestParamMap = Maps.newHashMapWithExpectedSize(8);

            DynamicObject attFileDy = requestParam.getAttFile();

            // 考勤档案信息
            long attFileBoId = attFileDy.getLong("boid");
            // The employee id comes from the request's own file object, not from the dated history
            // version, so employee data is found even when no file version matches.
            long employeeBoId = attFileDy.getLong("employee.id");

            // Picks the version whose bsed..bsled span contains the request date, both ends
            // inclusive. A request on day 10 matches a version running from day 1 to day 31 and
            // also one that ends exactly on day 10.
            DynamicObject attFileHisDy = getDyTimeHis(attFileHisMap.get(attFileBoId), requestParam.getDate());
            // A fresh wtp_attfilebase object is always built, so schedule values can be set
            // without touching the history version that other requests for the same file share. It
            // also keeps the entity name that putRequestParam looks up, even when no version
            // matched.
            DynamicObject copyAttFileDy = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();
            if (attFileHisDy != null) {
                HRDynamicObjectUtils.copy(attFileHisDy, copyAttFileDy);
            }
            // Overlays the schedule values (mode, card, work schedule and the various plans) that
            // hold on this request's date.
            setAttFilePlanFieldValue(copyAttFileDy, planScheduleMap, requestParam.getDate());


            // 任职经历信息
            DynamicObject empposorgrelDy = null;
            // The job-detail link is taken only from a matched file version; with none, no
            // hrpi_empposorgrel entry is stored.
            if (attFileHisDy != null) {
                long empposOrgRelId = WTCDynamicObjectUtils.getBaseDataId(attFileHisDy, "empposorgrel");
                empposorgrelDy = empPosOrgRelDyMap.get(empposOrgRelId);
            }

            // 人员合同关系
            DynamicObject empentrelDy = getDyTimeLineVersion(empEntRelHisMap.get(employeeBoId), requestParam.getDate());
            // 人员信息
            DynamicObject employeeDy = getDyTimeHis(employeeHisMap.get(employeeBoId), requestParam.getDate());

            // 存储考勤档案信息
            Map<String, String> sceneInputParamMap = requestParam.getSceneInputParamMap();
            // The file object is stored under the scene's input number for wtp_attfilebase. If the
            // scene declares no such input, the file is left out.
            putRequestParam(requestParamMap, sceneInputParamMap, copyAttFileDy);

            //存储human线查询的信息(目前为人员信息、任职经历信息、人员合同关系信息)
            // 人员信息
            putRequestParamByAssign(requestParamMap, employeeDy, "hrpi_employee");
            // 人员合同关系
            putRequestParamByAssign(requestParamMap, empentrelDy, "hrpi_empentrel");
            // 任职经历信息
            putRequestParamByAssign(requestParamMap, empposorgrelDy, "hrpi_empposorgrel");

            // Replaces any earlier map on the request with the one built for this date.
            requestParam.setRequestParamMap(requestParamMap);

        }
    }

    /**
     * 根据人员ID查询人员合同关系，返回人员ID对应的动态对象列表。
     */
    private static Map<Long, List<DynamicObject>> getEmpEntRelDynamicObjectMap(Set<Long> employeeSet, SceneQueryPropMode queryPropMode) {
        // Keyed by employee boid. Each list holds that employee's employment versions rebuilt to
        // the requested field shape.
        Map<Long, List<DynamicObject>> result = new HashMap<>();
        String selectFields = null;
        // With no scene fields the select list stays null and is passed down as null. Otherwise
        // id, startdate and enddate are forced in, because getDyTimeLineVersion filters on the two
        // dates.
        if (queryPropMode != null && WTCCollections.isNotEmpty(queryPropMode.getExtraQueryNormalFields())) {
            selectFields = String.join(",", queryPropMode.getExtraQueryNormalFields());
            selectFields = RuleEngineHelper.appendIfNoContains(selectFields, "id");
            selectFields = RuleEngineHelper.appendIfNoContains(selectFields, "startdate");
            selectFields = RuleEngineHelper.appendIfNoContains(selectFields, "enddate");
        }
        Map<Long, List<DynamicObject>> map = WTCEmployeeQuerySupport.queryEmploymentsMapByEmployeeBoIds(employeeSet, selectFields);
        if (WTCCollections.isNotEmpty(map)) {
            for (Map.Entry<Long, List<DynamicObject>> entry : map.entrySet()) {
                // Rebuilt one employee at a time so the map key stays the employee boid.
                DynamicObject[] rebuildDyArr = RuleEngineHelper.rebuildDynamicObjectArray(entry.getValue().toArray(new DynamicObject[]{}), selectFields, queryPropMode);
                result.put(entry.getKey(), Arrays.asList(rebuildDyArr));
            }
        }
        return result;
    }

    /**
     * 根据id查询任职经历
     */
    private static Map<Long, DynamicObject> getEmpposRelDyMapByIds(Set<Long> employeeSet, Set<Long> empposRelIdSet, SceneQueryPropMode queryPropMode) {
        // The query is scoped to the given employees and further limited by the id filter to the
        // referenced job-detail ids.
        JobDetailsQuery jobDetailsQuery = JobDetailsQuery.of(employeeSet);
        jobDetailsQuery.setFilter(new QFilter("id", "in", empposRelIdSet));
        String selectFields = null;
        if (queryPropMode != null && WTCCollections.isNotEmpty(queryPropMode.getExtraQueryNormalFields())) {
            selectFields = String.join(",", queryPropMode.getExtraQueryNormalFields());
            // Only id is forced in, because the final map is keyed by it; no date fields are
            // needed since versions are chosen by id, not by date.
            selectFields = RuleEngineHelper.appendIfNoContains(selectFields, "id");
        }
        jobDetailsQuery.setSelectFields(selectFields);

        Map<Long, List<DynamicObject>> empPosOrgRelDysMap = WTCAssignmentQuerySupport.queryJobDetailsMapByEmployeeBoIds(jobDetailsQuery);
        Map<Long, List<DynamicObject>> result = new HashMap<>();
        if (WTCCollections.isNotEmpty(empPosOrgRelDysMap)) {
            for (Map.Entry<Long, List<DynamicObject>> entry : empPosOrgRelDysMap.entrySet()) {
                DynamicObject[] rebuildDyArr = RuleEngineHelper.rebuildDynamicObjectArray(entry.getValue().toArray(new DynamicObject[]{}), selectFields, queryPropMode);
                result.put(entry.getKey(), Arrays.asList(rebuildDyArr));
            }
        }
        // Flattens all employees' rows into one map by job-detail id. If the same id appears
        // twice, the later row wins.
        return result.values().stream().flatMap(Collection::stream).filter(Objects::nonNull).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v2));
    }

    /**
     * 获取历史数据查询
     */
    @Deprecated
    public static Map<Long, List<DynamicObject>> getHisMap(String fieldName, String pageKey, List<Long> personIdList) {
        // Runs with no field list and no scene mode, so only the four key fields that getHisMapNew
        // adds are requested.
        return getHisMapNew(fieldName, pageKey, personIdList, null, null);
    }

    /**
     * 获取历史数据查询
     */
    public static Map<Long, List<DynamicObject>> getHisMapNew(String fieldName, String pageKey, List<Long> personIdList, String selectFields, SceneQueryPropMode sceneQueryPropMode) {
        // id and boid identify versions, and bsed and bsled are read by filterDuplicate and by
        // getDyTimeHis date matching. They are added whatever the caller passed.
        selectFields = RuleEngineHelper.appendIfNoContains(selectFields, "id");
        selectFields = RuleEngineHelper.appendIfNoContains(selectFields, "boid");
        selectFields = RuleEngineHelper.appendIfNoContains(selectFields, "bsled");
        selectFields = RuleEngineHelper.appendIfNoContains(selectFields, "bsed");


        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageKey);
        QFilter[] qFilterArr = new QFilter[3];
        // fieldName is the grouping key of the result, so the ids passed here become the returned
        // map's keys.
        qFilterArr[0] = new QFilter(fieldName, "in", personIdList);
        qFilterArr[1] = new QFilter("iscurrentversion", "=", "0");
        // The third filter is the shared effective-data filter; the attendance file branch below
        // hangs its extra conditions on this same element.
        qFilterArr[2] = WTCCommonHisService.getEffectQFilter();
        // 考勤档案只取考勤状态正常且可用的数据
        if ("wtp_attfilebase".equalsIgnoreCase(pageKey)) {
            // For attendance files only rows with normal attendance status and usablestatus "0"
            // are kept. The conditions are attached to qFilterArr[2] rather than added as a fourth
            // filter.
            qFilterArr[2].and(new QFilter("atttag.attendstatus", "=", AttStatusEnum.ATT_NORMAL.getCode())
                    .and(new QFilter("usablestatus", "=", "0")));
        }
        DynamicObject[] result;
        // An empty field list loads full objects. Otherwise a projected query runs and its rows
        // are rebuilt into objects of the scene-defined shape.
        if (WTCStringUtils.isEmpty(selectFields)) {
            result = helper.loadDynamicObjectArray(qFilterArr);
        } else {
            result = RuleEngineHelper.rebuildDynamicObjectArray(helper.queryOriginalArray(selectFields, qFilterArr), selectFields, sceneQueryPropMode);
        }

        // Duplicates are removed before grouping, so each key's list holds one row per distinct
        // effective span.
        List<DynamicObject> resultList = filterDuplicate(result, fieldName);
        return resultList.stream().collect(Collectors.groupingBy(info -> info.getLong(fieldName)));
    }

    /**
     * 设置 考勤档案上 考勤方案 的属性值
     */
    private static void setAttFilePlanFieldValue(DynamicObject attFileDy, Map<String, Map<Long, List<DynamicObject>>> planScheduleMap, Date matchDate) {
        // Read from the copied file object. The schedule maps are keyed by file boid in the same
        // way.
        long fileBoId = attFileDy.getLong("boid");
        if (WTCCollections.isNotEmpty(planScheduleMap)) {
            // Each outer key names one schedule item, for example "ws" or "tz", and maps file boid
            // to that item's timeline of versions.
            for (Map.Entry<String, Map<Long, List<DynamicObject>>> entry : planScheduleMap.entrySet()) {
                String key = entry.getKey();
                Map<Long, List<DynamicObject>> scheduleMap = planScheduleMap.get(key);
                if (WTCCollections.isNotEmpty(scheduleMap) && WTCCollections.isNotEmpty(scheduleMap.get(fileBoId))) {
                    List<DynamicObject> scheduleList = scheduleMap.get(fileBoId);
                    // Chooses the schedule version whose startdate..enddate contains the date;
                    // without one, that item is left unset on the file.
                    DynamicObject scheduleVersionDy = getDyTimeLineVersion(scheduleList, matchDate);
                    if (scheduleVersionDy != null) {
                        switch (key) {
                            // mode and card are copied as stored values. Every other known key is
                            // reloaded as a full base data object by id from its own entity, and
                            // unknown keys are ignored.
                            case "mode":
                            case "card":
                                attFileDy.set(key, scheduleVersionDy.get(key));
                                break;
                            case "ws":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtbd_workschedule"));
                                break;
                            case "period":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_attperiod"));
                                break;
                            case "tz":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "inte_timezone"));
                                break;
                            case "vp":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_vacationplan"));
                                break;
                            case "tp":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_taplan"));
                                break;
                            case "otp":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_otplan"));
                                break;
                            case "ex":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_exscheme"));
                                break;
                            case "ad":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_suppleplan"));
                                break;
                            case "idp":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_incdecplan"));
                                break;
                            case "att":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_attendplan"));
                                break;
                            case "qt":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_qtscheme"));
                                break;
                            case "fm":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_formulaplan"));
                                break;
                            case "qf":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_qtformulaplan"));
                                break;
                            case "swshift":
                                attFileDy.set(key, RuleEngineHelper.getDynamicObject(scheduleVersionDy.getLong(key + ".id"), "wtp_swshiftplan"));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 数组去重
     * 分组id加上生效起止日期进行去重;
     */
    private static List<DynamicObject> filterDuplicate(DynamicObject[] result, String groupFieldName) {
        // Only the keys are used to detect repeats; the values mirror the keys.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(result.length);
        List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(result.length);
        for (DynamicObject dy : result) {
            // The group id is read through getBaseDataId on groupFieldName, so this works whether
            // the field holds a plain id or a reference.
            long groupId = WTCDynamicObjectUtils.getBaseDataId(dy, groupFieldName);
            Date startDate = dy.getDate("bsed");
            String startDateStr = HRDateTimeUtils.format(startDate, "yyyy-MM-dd");
            Date endDate = dy.getDate("bsled");
            String endDateStr = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
            // Dates are cut to day precision. Two rows for group 1001 with the same start day S
            // and end day E both produce key "1001"+S+E, and only the first in array order is
            // kept.
            String resultStr = groupId + startDateStr + endDateStr;
            if (!map.containsKey(resultStr)) {
                map.put(resultStr, resultStr);
                resultList.add(dy);
            }
        }

        return resultList;
    }


    /**
     * 存储请求参数
     *
     * @param requestParam       池结果集
     * @param sceneInputParamMap 属性映射关系
     * @param objDy              请求实体信息
     */
    private static void putRequestParam(Map<String, DynamicObject> requestParam, Map<String, String> sceneInputParamMap, DynamicObject objDy) {
        if (objDy == null) {
            return;
        }
        // The key is the object's entity name, for example wtp_attfilebase. The scene input map
        // built in getRequestInitParam maps entity numbers to input numbers.
        String entityId = objDy.getDataEntityType().getName();
        String inputKey = sceneInputParamMap.get(entityId);
        // If the scene has no input parameter for this entity, nothing is stored.
        if (HRStringUtils.isEmpty(inputKey)) {
            return;
        }


        requestParam.put(inputKey, objDy);
    }


    /**
     * 保存历史查询的数据
     */
    private static void putRequestParamByAssign(Map<String, DynamicObject> requestParam, DynamicObject objDy, String assignkey) {
        // A missing version leaves the key absent instead of storing null.
        if (objDy == null) {
            return;
        }
        requestParam.put(assignkey, objDy);
    }

    /**
     * 构造请求参数
     */
    public static PlanRuleEngineInitParam getRequestInitParam(List<PlanRuleEngineRequestParam> requestParamList) {
        // Needs a non-empty list because the first element seeds the date range; an empty list
        // fails at get(0).
        Set<Long> attFileBoIdSet = Sets.newHashSetWithExpectedSize(requestParamList.size());
        Set<Long> attPersonBoIdSet = Sets.newHashSetWithExpectedSize(requestParamList.size());
        PlanRuleEngineRequestParam firstParam = requestParamList.get(0);
        Date startDate = firstParam.getDate();
        // Start and end both begin at the first request's date and only widen. Dates on days 5, 2
        // and 9 give a span from day 2 to day 9.
        Date endDate = firstParam.getDate();
        PlanRuleEngineInitParam initParam = new PlanRuleEngineInitParam();
        // Must run before the loop, because the loop reads the plan scene map that this fills.
        initParamScenePolicy(initParam, requestParamList);
        for (PlanRuleEngineRequestParam requestParam : requestParamList) {
            DynamicObject attFileDy = requestParam.getAttFile();
            // Ids and dates are gathered before the plan checks, so requests without a plan or
            // scene still count toward the file, person and date sets.
            attFileBoIdSet.add(attFileDy.getLong("boid"));
            attPersonBoIdSet.add(attFileDy.getLong("employee.id"));
            if (startDate.compareTo(requestParam.getDate()) > 0) {
                startDate = requestParam.getDate();
            }
            if (endDate.compareTo(requestParam.getDate()) < 0) {
                endDate = requestParam.getDate();
            }
            DynamicObject plan = requestParam.getPlan();
            if (plan == null) {
                continue;
            }
            DynamicObject sceneDy = initParam.getPlanSceneMap().get(plan.getLong("id"));
            if (sceneDy == null) {
                continue;
            }
            DynamicObjectCollection sceneInputParams = sceneDy.getDynamicObjectCollection("sceneinputparams");
            Map<String, String> inputParamMap = Maps.newHashMapWithExpectedSize(sceneInputParams.size());
            for (DynamicObject inputParam : sceneInputParams) {
                String paramType = inputParam.getString("inputparamstype");
                // Only object-typed parameters (dynamicObject or basedata) take part; simple-typed
                // inputs are skipped.
                if (!"dynamicObject".equals(paramType) && !"basedata".equals(paramType)) {
                    continue;
                }
                if (inputParam.getDynamicObject("inputobject") == null) {
                    continue;
                }
                String objNumber = inputParam.getDynamicObject("inputobject").getString("number");
                // Input map direction is entity number to input number, which putRequestParam uses
                // to find the key for an object of a given entity. A repeated entity number keeps
                // the last input number.
                inputParamMap.put(objNumber, inputParam.getString("inputnumber"));
            }
            requestParam.setSceneInputParamMap(inputParamMap);


            if (LOG.isDebugEnabled()) {
                LOG.debug("PlanRuleEngineHelper.getRequestInitParam inputParamMap={}", inputParamMap);
            }

            DynamicObjectCollection sceneOutputParams = sceneDy.getDynamicObjectCollection("sceneoutputparams");
            Map<String, String> outputParamMap = Maps.newHashMapWithExpectedSize(sceneOutputParams.size());
            for (DynamicObject outputParma : sceneOutputParams) {
                String paramType = outputParma.getString("outputparamstype");
                if (!"dynamicObject".equals(paramType) && !"basedata".equals(paramType)) {
                    continue;
                }
                if (outputParma.getDynamicObject("outputobject") == null) {
                    continue;
                }
                String objNumber = outputParma.getDynamicObject("outputobject").getString("number");
                // The output map goes the other way, from output number to entity number, so
                // results can be traced back to the entity they describe.
                outputParamMap.put(outputParma.getString("outputnumber"), objNumber);
            }
            requestParam.setSceneOutputParamMap(outputParamMap);



            if (LOG.isDebugEnabled()) {
                LOG.debug("PlanRuleEngineHelper.getRequestInitParam outputParamMap={}", outputParamMap);
            }

        }
        // The dates logged here are the span stored on initParam below.
        LOG.info("PlanRuleEngineHelper.getRequestInitParam beginDate={},endDate={}", startDate, endDate);

        // Sets, so a file or person shared by several requests is queried only once in
        // loadRequestParams.
        initParam.setAttFileBoIds(attFileBoIdSet);
        initParam.setAttPersonBoIds(attPersonBoIdSet);
        initParam.setBeginDate(startDate);
        initParam.setEndDate(endDate);
        return initParam;
    }

    @Deprecated
    public static Map<Long, List<DynamicObject>> getAttFileSchedule(Set<Long> attFileBoIdSet,
                                                                    Date beginDate, Date endDate, AttFileScheduleConfig scheduleEnum) {
        // Load is set to true and the date span bounds the schedule rows returned for the given
        // schedule kind.
        AttFileScheduleQueryParam param = new AttFileScheduleQueryParam();
        param.setFileBoIdSet(attFileBoIdSet);
        param.setLoad(Boolean.TRUE);
        param.setEndDate(endDate);
        param.setStartDate(beginDate);
        return AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(scheduleEnum, param);
    }

    /**
     * 获取 计划id 与规则配置（策略） 信息
     */
    public static List<DynamicObject> getPolicyByPlanIds(Collection<Long> planIds) {
        // One query fetches all associations for the plans. The ruleset test runs in memory, and
        // only rows with ruleset "2" are returned.
        QFilter qFilter = new QFilter("planid", "in", planIds);
        DynamicObject[] dynamicObjects = RULEASSOCIATION_HELPER.query(
                WTCStringUtils.joinOnComma(new String[]{"planid", "ruleset", "policyid"}),
                qFilter.toArray());
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String ruleSet = dynamicObject.getString("ruleset");
            if (HRStringUtils.equals(ruleSet, "2")) {
                result.add(dynamicObject);
            }
        }
        return result;
    }


    /**
     * 获取数组中固定期段的数据
     *
     * @param dyList 数组
     * @param date   日期
     */
    public static DynamicObject getDyTimeHis(List<DynamicObject> dyList, Date date) {
        // Returns null for a null or empty list. Both bounds are inclusive, and findAny means that
        // overlapping versions may return any one of them.
        if (CollectionUtils.isEmpty(dyList)) {
            return null;
        }
        return dyList.stream()
                .filter(dy -> date.compareTo(dy.getDate("bsed")) >= 0
                        && date.compareTo(dy.getDate("bsled")) <= 0)
                .findAny()
                .orElse(null);
    }

    /**
     * 获取数组中固定期段的数据
     *
     * @param dyList 数组
     * @param date   日期
     */
    private static DynamicObject getDyTimeLineVersion(List<DynamicObject> dyList, Date date) {
        // Same matching as getDyTimeHis, but on startdate and enddate, the fields used by
        // employment and schedule timelines.
        if (CollectionUtils.isEmpty(dyList)) {
            return null;
        }
        return dyList.stream()
                .filter(dy -> date.compareTo(dy.getDate("startdate")) >= 0
                        && date.compareTo(dy.getDate("enddate")) <= 0)
                .findAny()
                .orElse(null);
    }


    /**
     * 初始化参数 计划与策略、计划与场景的映射
     */
    private static void initParamScenePolicy(PlanRuleEngineInitParam initParam, List<PlanRuleEngineRequestParam> requestParamList) {
        // Requests without a plan are skipped. Repeated plan ids are harmless because the
        // downstream maps are keyed by plan id.
        List<Long> planIds = requestParamList.stream()
                .filter(item -> item.getPlan() != null)
                .map(item -> item.getPlan().getLong("id")
                ).collect(Collectors.toList());

        Map<Long, DynamicObject> planPolicyMap = getPolicyPlanMapByPlanIds(planIds);
        Map<Long, DynamicObject> planSceneMap = getPlanSceneMap(planPolicyMap);

        initParam.setPlanPolicyMap(planPolicyMap);
        initParam.setPlanSceneMap(planSceneMap);

    }

    /**
     * 获取 计划id 与规则配置（策略） 信息
     */
    public static Map<Long, DynamicObject> getPolicyPlanMapByPlanIds(Collection<Long> planIds) {
        // An empty id collection returns an immutable empty map without querying.
        if (WTCCollections.isEmpty(planIds)) {
            return Collections.emptyMap();
        }
        // 根据计划id 获取 wtp_ruleassociation 里 ruleset=2 的数据列表
        List<DynamicObject> policyByPlanIds = getPolicyByPlanIds(planIds);
        // 获取 planid 到 policyid 的映射关系
        // key: 计划id/value: 策略id
        Map<Long, Long> planPolicyMap = policyByPlanIds.stream()
                .collect(Collectors.toMap(
                        item -> item.getLong("planid"),
                        item -> item.getLong("policyid"),
                        (o1, o2) -> o1));
        // With no ruleset "2" association, no policy query runs. When a plan has several
        // associations, the first one met is kept.
        if (planPolicyMap.size() > 0) {
            // 根据策略id 来查询策略表信息
            Collection<Long> policyIds = planPolicyMap.values();
            QFilter policyFilter = new QFilter("id", "in", policyIds);
            // The field list covers what later steps read: scene.number for the scene lookup, and
            // the business-unit and rule entries for loadRequestParams.
            DynamicObject[] policyDys = HRBaseServiceHelper.create("brm_policy_edit")
                    .query("id,number,scene.number,entrybulist.entitybu,entryrulelist.filtercondition,entryrulelist.ruleenable", policyFilter.toArray());
            // key：策略id/value: 策略信息
            Map<Long, DynamicObject> policyMap = Arrays.stream(policyDys)
                    .collect(Collectors.toMap(item -> item.getLong("id"), Function.identity(), (existing, replacement) -> replacement));
            Map<Long, DynamicObject> planPolicyDyMap = Maps.newHashMapWithExpectedSize(planPolicyMap.size());
            // key:计划id value:策略信息
            for (Map.Entry<Long, Long> entry : planPolicyMap.entrySet()) {
                Long planId = entry.getKey();
                Long policyId = entry.getValue();
                DynamicObject policyDy = policyMap.get(policyId);
                // Plans whose policy row was not found are dropped, so callers see no entry rather
                // than a null value.
                if (policyDy != null) {
                    planPolicyDyMap.put(planId, policyDy);
                }
            }
            return planPolicyDyMap;
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * 获取 场景信息
     */
    private static DynamicObject[] getSceneByNumbers(List<String> sceneNumbers) {
        QFilter qFilter = new QFilter("number", "in", sceneNumbers);
        // Loaded in full so the scene's input and output parameter entries are available to
        // getRequestInitParam.
        return SCENE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 获取 计划id 与场景信息
     */
    public static Map<Long, DynamicObject> getPlanSceneMap(Map<Long, DynamicObject> planPolicyMap) {
        // Empty input returns an immutable empty map without querying scenes.
        if (WTCCollections.isEmpty(planPolicyMap)) {
            return Collections.emptyMap();
        }

        // 获取策略信息集合
        Collection<DynamicObject> policys = planPolicyMap.values();
        // 通过策略信息，来获取场景编码集合
        List<String> sceneNumbers = policys.stream()
                .filter(Objects::nonNull)
                .map(item -> item.getString("scene.number"))
                .collect(Collectors.toList());

        // Scene numbers may repeat when plans share a policy or scene; the "in" filter loads each
        // scene once.
        if (WTCCollections.isEmpty(sceneNumbers)) {
            return Collections.emptyMap();
        }

        // 根据场景编码获取勤休场景数据
        DynamicObject[] scenes = getSceneByNumbers(sceneNumbers);
        //key: 编码 value: 场景信息
        Map<String, DynamicObject> sceneMap = Arrays.stream(scenes)
                .collect(Collectors.toMap(
                        item -> item.getString("number"),
                        Function.identity(),
                        (o1, o2) -> o1));
        // Keyed by plan id so that a request's plan leads straight to its scene in
        // getRequestInitParam and loadRequestParams.
        Map<Long, DynamicObject> planSceneMap = Maps.newHashMapWithExpectedSize(planPolicyMap.size());
        //key: 计划id value: 场景信息
        for (Map.Entry<Long, DynamicObject> entry : planPolicyMap.entrySet()) {
            Long planId = entry.getKey();
            DynamicObject policyDy = entry.getValue();
            if (policyDy == null) {
                continue;
            }
            String sceneNumber = policyDy.getString("scene.number");
            // A policy whose scene number matched no brm_scene record leaves its plan out of the
            // result.
            DynamicObject sceneDy = sceneMap.get(sceneNumber);
            if (sceneDy != null) {
                planSceneMap.put(planId, sceneDy);
            }
        }
        return planSceneMap;
    }
}
