/*
 * Builds time-sequenced and timeline models of HR employee data for attendance processing. The
 * main entry point, getEmployeeInfoWithExtraQueryFields, runs one bulk query per data kind for a
 * whole set of employee business ids. It then assembles one EmployeeInfo per employee from the
 * grouped rows, using the protected gen* factory methods and the timeline builders. A failure
 * while assembling one employee is caught and recorded on that employee's EmployeeInfo rather than
 * aborting the batch. The getEntity* helpers turn DynamicObject version rows into TimeSeqBo
 * values, and getTimeSeqBoMap does the same for plain maps.
 */
package kd.wtc.wtbs.business.web.attendperson;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.AssignmentMag;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.EmpStage;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.EmployeeInfo;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.HRPIEntityPropertyConst;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Perserlen;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.model.attendperson.Termination;
import kd.wtc.wtbs.business.model.attendperson.TimeSeqHistory;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.business.person.AssignmentMagQuery;
import kd.wtc.wtbs.business.person.JobDetailsQuery;
import kd.wtc.wtbs.business.person.WTCAssignmentQuerySupport;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.ruleengine.RuleEngineHelper;
import kd.wtc.wtbs.business.ruleengine.SceneQueryPropMode;
import kd.wtc.wtbs.business.timeline.TimeLineInfoImpl;
import kd.wtc.wtbs.business.timeline.TimeLineInterruptNonOverlap;
import kd.wtc.wtbs.business.timeline.TimeLineNonOverlap;
import kd.wtc.wtbs.business.timeline.WTCTimeLineService;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttendPersonInitEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class AttendPersonServiceImpl {

    private static final Log LOG = LogFactory.getLog(AttendPersonServiceImpl.class);

    /**
     * Resolves the service through the application context rather than constructing it, so callers
     * share whatever bean the context registers for this class.
     */
    public static AttendPersonServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttendPersonServiceImpl.class);
    }

    /**
     * Groups plain row maps by business object id into TimeSeqBo values. Each row becomes one
     * version: getTimeSeqInfo reads its id and dates, and the supplied function adds the "name"
     * value. A method reference such as this::genCompany fits the function parameter.
     */
    public <T extends AbstractTimeSeqVersion> Map<Long, TimeSeqBo<T>> getTimeSeqBoMap(Map<Long, List<Map<String, Object>>> entityListMap,
                                                                                      BiFunction<TimeSeqInfoImpl, String, T> function) {
        Map<Long, TimeSeqBo<T>> entityTimeSeqBoMap = Maps.newHashMapWithExpectedSize(entityListMap.size());
        // Each map key is a business object id, and its list holds that object's versions. The
        // result keeps the same keys, except for ids whose versions could not be combined.
        for (Map.Entry<Long, List<Map<String, Object>>> entityEntries : entityListMap.entrySet()) {
            List<Map<String, Object>> entityMapList = entityEntries.getValue();
            Long boId = entityEntries.getKey();
            List<T> companyList = Lists.newArrayListWithExpectedSize(entityMapList.size());
            for (Map<String, Object> entityMap : entityMapList) {
                TimeSeqInfoImpl timeSeqInfo = this.getTimeSeqInfo(boId, entityMap);
                companyList.add(function.apply(timeSeqInfo, (String) entityMap.get("name")));
            }
            // Only the combining of versions into a TimeSeqBo is guarded. When it throws, the boId
            // is logged and left out of the result, and the loop goes on with the next id. An
            // exception from function.apply is not caught here.
            try {
                entityTimeSeqBoMap.put(boId, TimeSeqBo.ofMultiTimeSeq(companyList));
            } catch (Exception exception) {
                LOG.warn(exception);
                LOG.warn("getTimeSeqBoMap error boId = {}", boId);
            }
        }
        return entityTimeSeqBoMap;
    }

    /**
     * The business id doubles as the version number, so boId 42 gives number "42". The row's
     * "bsed" and "bsled" values become the begin and end dates of the version.
     */
    private TimeSeqInfoImpl getTimeSeqInfo(Long boId, Map<String, Object> entityMap) {
        return TimeSeqInfoImpl.with()
                .bid(boId)
                .id((Long) entityMap.get("id"))
                .number(String.valueOf(boId))
                .bsed(WTCDateUtils.toLocalDate((Date) entityMap.get("bsed")))
                .blsed(WTCDateUtils.toLocalDate((Date) entityMap.get("bsled")))
                .build();
    }

    /**
     * genCompany, genAdminOrg, genPosition and genJob share the (TimeSeqInfoImpl, String) shape,
     * so they can be passed to getTimeSeqBoMap as method references.
     */
    public Company genCompany(TimeSeqInfoImpl timeSeqInfo, String name) {
        return Company.withTimeSeq(timeSeqInfo).name(name).build();
    }

    public AdminOrg genAdminOrg(TimeSeqInfoImpl timeSeqInfo, String name) {
        return AdminOrg.withTimeSeq(timeSeqInfo).name(name).build();
    }

    public Position genPosition(TimeSeqInfoImpl timeSeqInfo,
                                String name) {
        return Position.withTimeSeq(timeSeqInfo).name(name).build();
    }

    public Job genJob(TimeSeqInfoImpl timeSeqInfo, String name) {
        return Job.withTimeSeq(timeSeqInfo).name(name).build();
    }

    /**
     * 获取历史雇员信息
     * 已废弃，使用带扩展查询字段模式的接口
     */
    @Deprecated
    public List<EmployeeInfo> getEmployeeInfo(List<Long> employeeBidList, Date startDate, Date endDate) {
        return getEmployeeInfoWithExtraQueryFields(employeeBidList, startDate, endDate, null);
    }

    /**
     * Returns an empty list without querying when there are no ids or either date is null. Every
     * query runs once for the whole id set, before the per-employee loop. Extra field modes are
     * merged into the field lists for employee, employment and job-detail rows, and their values
     * are attached to the matching versions by version id.
     */
    public List<EmployeeInfo> getEmployeeInfoWithExtraQueryFields(List<Long> employeeBidList, Date startDate, Date endDate, Map<String, SceneQueryPropMode> extraQueryFieldModeMap) {
        if (CollectionUtils.isEmpty(employeeBidList) || startDate == null || endDate == null) {
            return Collections.emptyList();
        }

        RuleEngineHelper ruleEngineHelper = RuleEngineHelper.getInstance();
        String employeeSelectFields = ruleEngineHelper.getAllQueryFields("hrpi_employee",
                HRPIEntityPropertyConst.EMPLOYEE_FIELDS_NEW, extraQueryFieldModeMap);

        // Duplicate ids collapse here. The result therefore has one entry per distinct id, in this
        // set's iteration order rather than the input list's order.
        Set<Long> employeeIdSet = new HashSet<>(employeeBidList);
        // Employee versions are filtered by business id and by the date range. Fertility, trial
        // period, stage, job relation, termination and service length queries below receive only
        // the id set.
        QFilter[] employFilters = new QFilter[]{
                WTCHisServiceHelper.validQFilterByBoNoStatus(employeeBidList),
                WTCHisServiceHelper.getDateQFilter(startDate, endDate)};
        // The returned rows are employee versions. Several rows can share one business id.
        List<DynamicObject> employeeArr = WTCEmployeeQuerySupport.queryEmployeeByIds(employeeIdSet, employeeSelectFields, employFilters);

        // 人员字段扩展信息
        Map<Long, Map<String, Object>> employeeVidWithExtraNormalFieldAndValueMap = RuleEngineHelper.getInstance().getValueForSceneQueryFields("hrpi_employee",
                employeeArr, extraQueryFieldModeMap);

        // The grouping key is the version's business id, so the keys match the ids in
        // employeeIdSet.
        Map<Long, List<DynamicObject>> employeeGroupBy = employeeArr.stream().collect(Collectors.groupingBy(emp -> emp.getLong("boid")));

        //查询任职经历
        // 行政组织维度
        AssignmentMagQuery assignmentQuery = AssignmentMagQuery.of(employeeIdSet);
        // Only primary assignments of the admin-org organisation type within the date range are
        // requested. The result is keyed by employee business id.
        assignmentQuery.setPrimary(Boolean.TRUE);
        assignmentQuery.setOrgTypeId(PreDataOtClassify.OTCLASSIFY_ADMINORG);
        assignmentQuery.setFilter(WTCEmployeeQuerySupport.getTimeLineDateQFilter(startDate, endDate));
        assignmentQuery.setSelectFields(StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.ASSIGNMENT_FIELDS), ","));
        Map<Long, List<DynamicObject>> assignmentMap = WTCAssignmentQuerySupport.queryAssignmentMagMapByEmployeeBoIds(assignmentQuery);


        //查询生育信息
        Map<Long, List<DynamicObject>> fertilityInfoToMap = WTCEmployeeQuerySupport.queryFertilityMapByEmployeeBoIds(
                new HashSet<>(employeeBidList), "id,procreatmode,childrennumber,birthday");

        //任职雇用关系
        String employmentSelectFields = ruleEngineHelper.getAllQueryFields("hrpi_empentrel",
                HRPIEntityPropertyConst.EMPENTREL_FIELDS_NEW, extraQueryFieldModeMap);

        Map<Long, List<DynamicObject>> employmentMap = WTCEmployeeQuerySupport.queryEmploymentsMapByEmployeeBoIds(
                employeeIdSet, employmentSelectFields, startDate, endDate);

        // 任职雇用关系扩展信息
        List<DynamicObject> employmentList = employmentMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        // This map is keyed by version id, not by employee id. Lookups below therefore use each
        // built version's getId().
        Map<Long, Map<String, Object>> empEntRelVidWithExtraNormalFieldAndValueMap = RuleEngineHelper.getInstance().getValueForSceneQueryFields("hrpi_empentrel",
                employmentList, extraQueryFieldModeMap);

        //试用期信息
        Map<Long, List<DynamicObject>> trialPeriodGroupBy = WTCAssignmentQuerySupport.queryTrialPeriodByEmployeeBoIds(
                employeeIdSet, StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.TRIALPERIOD_FIELDS_NEW), ","));
        // 雇员阶段
        Map<Long, List<DynamicObject>> empStageGroupBy = WTCEmployeeQuerySupport.queryEmpStage(employeeIdSet);
        //任职
        Map<Long, List<DynamicObject>> empJobRelGroupBy = WTCAssignmentQuerySupport.queryJobLevelGradeMapByEmployeeBoIds(
                employeeIdSet, StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPJOBREL_FIELDS_NEW), ","));

        //离职信息
        Map<Long, List<DynamicObject>> terminationMap = WTCAssignmentQuerySupport.queryTerminationByEmployeeBoIds(
                employeeIdSet, StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.TERMINATION_FIELDS), ","));

        // 任职经历
        JobDetailsQuery jobQuery = JobDetailsQuery.of(employeeIdSet);
        // Job details use the same timeline date filter as the assignment query.
        QFilter timeLineDateQFilter = WTCEmployeeQuerySupport.getTimeLineDateQFilter(startDate, endDate);
        jobQuery.setFilter(timeLineDateQFilter);
        // 任职经历初始化相关字段
        String empPosOrgRelSelectFields = ruleEngineHelper.getAllQueryFields("hrpi_empposorgrel",
                HRPIEntityPropertyConst.EMPPOSORGREL_FIELDS_NEW, extraQueryFieldModeMap);
        jobQuery.setSelectFields(empPosOrgRelSelectFields);
        Map<Long, List<DynamicObject>> empPosOrgRelGroupBy = WTCAssignmentQuerySupport.queryJobDetailsMapByEmployeeBoIds(jobQuery);
        // 任职经历扩展信息
        List<DynamicObject> empPosOrgRels = empPosOrgRelGroupBy.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        Map<Long, Map<String, Object>> empPosOrgRelVidWithExtraNormalFieldAndValueMap = RuleEngineHelper.getInstance().getValueForSceneQueryFields("hrpi_empposorgrel",
                empPosOrgRels, extraQueryFieldModeMap);

        List<EmployeeInfo> employeeInfos = Lists.newArrayListWithExpectedSize(16);

        //司龄信息
        Map<Long, List<DynamicObject>> perserlenMap = WTCAssignmentQuerySupport.queryServiceYearsMapByEmployeeBoIds(
                employeeIdSet, StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.PERSERLEN_FIELDS_NEW), ","));
        // A single system time zone is used for every startdate/enddate conversion in the gen*
        // methods below.
        ZoneId zoneId = KDDateUtils.getSysTimeZone().toZoneId();
        // Records which kind of data was being assembled last, so that the catch block can report
        // it as the exception type.
        AttendPersonInitEnum currentType = AttendPersonInitEnum.EMPLOYEE;
        for (Long employeeId : employeeIdSet) {
            // Each EmployeeInfo starts out marked as initialised successfully. Only the catch
            // block clears that flag.
            EmployeeInfo employeeInfo = new EmployeeInfo(Boolean.TRUE);
            employeeInfo.setEmployeeId(employeeId);
            try {
                currentType = AttendPersonInitEnum.EMPLOYEE;
                // Builds the employee's version sequence from the rows grouped above. An employee
                // id with no rows still reaches getEntityTimeSeqBo, which then receives a null
                // list.
                TimeSeqBo<Employee> employeeTimeSeqBo = getEntityTimeSeqBo(employeeGroupBy, employeeId, this::genEmployee);
                // 人员版本扩展字段
                if (WTCCollections.isNotEmpty(employeeVidWithExtraNormalFieldAndValueMap)) {
                    // A version with no extra values gets a null extra attribute, because the
                    // map's get returns null for ids it does not hold.
                    employeeTimeSeqBo.getVersions().forEach(employee -> {
                        employee.setExtAttribute(employeeVidWithExtraNormalFieldAndValueMap.get(employee.getId()));
                    });
                }
                employeeInfo.setEmployee(employeeTimeSeqBo);

                // Employment relations are not grouped further. All of this employee's rows form
                // one non-overlapping timeline.
                List<DynamicObject> empEntRelDyList = employmentMap.get(employeeId);
                if (WTCCollections.isNotEmpty(empEntRelDyList)) {
                    currentType = AttendPersonInitEnum.EMPENTREL;
                    List<EmpEntRel> empEntRels = empEntRelDyList.stream().map(empDyn -> genEmpEntRel(zoneId, empDyn))
                            .collect(Collectors.toList());
                    // 雇佣关系版本扩展字段
                    if (WTCCollections.isNotEmpty(empEntRelVidWithExtraNormalFieldAndValueMap)) {
                        empEntRels.forEach(empEntRel -> {
                            empEntRel.setExtAttribute(empEntRelVidWithExtraNormalFieldAndValueMap.get(empEntRel.getId()));
                        });
                    }

                    TimeLineNonOverlap<EmpEntRel> empTimeLine = WTCTimeLineService.buildTimeLineNonOverlap(empEntRels);
                    employeeInfo.setEmpEntRelMap(empTimeLine);
                }
                // The type is switched as soon as any employee has assignments, even if this
                // employee has none.
                if (WTCCollections.isNotEmpty(assignmentMap)) {
                    currentType = AttendPersonInitEnum.ASSIGNMENTMAG;
                    List<DynamicObject> assignmentDyList = assignmentMap.get(employeeId);
                    if (WTCCollections.isNotEmpty(assignmentDyList)) {
                        HashMap<Long, TimeLineNonOverlap<AssignmentMag>> assignmentMagMap = Maps.newHashMapWithExpectedSize(assignmentDyList.size());
                        // Assignment rows are split per assignment id, and each split becomes its
                        // own non-overlapping timeline stored under that id.
                        Map<Long, List<DynamicObject>> assignMap = assignmentDyList.stream()
                                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "assignment.id")));
                        for (Map.Entry<Long, List<DynamicObject>> entry : assignMap.entrySet()) {
                            Long assignmentId = entry.getKey();
                            List<DynamicObject> assignDynList = entry.getValue();
                            List<AssignmentMag> assignMags = assignDynList.stream()
                                    .map(assignDyn -> genAssignmentMag(assignDyn, zoneId))
                                    .collect(Collectors.toList());
                            TimeLineNonOverlap<AssignmentMag> assignMagTimeLine = WTCTimeLineService.buildTimeLineNonOverlap(assignMags);
                            assignmentMagMap.put(assignmentId, assignMagTimeLine);
                        }
                        employeeInfo.setAssignmentMagMap(assignmentMagMap);
                    }
                }

                // 雇员阶段
                if (WTCCollections.isNotEmpty(empStageGroupBy)) {
                    List<DynamicObject> empStageDynList = empStageGroupBy.get(employeeId);
                    if (WTCCollections.isNotEmpty(empStageDynList)) {
                        // Stages are kept as a plain list with no timeline, and they do not change
                        // currentType.
                        List<EmpStage> empStageList = empStageDynList.stream().map(this::genEmpStage).collect(Collectors.toList());
                        employeeInfo.setEmpStageList(empStageList);
                    }
                }

                //试用期信息
                if (WTCCollections.isNotEmpty(trialPeriodGroupBy)) {
                    currentType = AttendPersonInitEnum.TRIALPERIOD;
                    List<DynamicObject> trialPeriodDynList = trialPeriodGroupBy.get(employeeId);
                    if (WTCCollections.isNotEmpty(trialPeriodDynList)) {

                        List<TrialPeriod> trialPeriods = trialPeriodDynList.stream().map(this::genTrialPeriod).collect(Collectors.toList());
                        // Where an assignment has several trial period rows, this map keeps only
                        // the first one in query order. The list map built next keeps all of them.
                        Map<Long, TrialPeriod> trialPeriodMagMap = trialPeriods
                                .stream().collect(Collectors.toMap(TrialPeriod::getAssignment, tp -> tp, (o1, o2) -> o1));
                        employeeInfo.setTrialPeriodMagMap(trialPeriodMagMap);

                        Map<Long, List<TrialPeriod>> trialPeriodMagListMap = trialPeriods.stream().collect(Collectors.groupingBy(TrialPeriod::getAssignment));
                        employeeInfo.setTrialPeriodMagListMap(trialPeriodMagListMap);
                    }
                }

                // 融合任职信息
                if (WTCCollections.isNotEmpty(empJobRelGroupBy)) {
                    currentType = AttendPersonInitEnum.EMPJOBREL;
                    List<DynamicObject> empJobRelDyList = empJobRelGroupBy.get(employeeId);
                    if (WTCCollections.isNotEmpty(empJobRelDyList)) {
                        // Job relation rows are split per assignment. Each group becomes a
                        // timeline that allows gaps but no overlap.
                        Map<Long, List<DynamicObject>> empJobRelGroupMap = empJobRelDyList.stream()
                                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "assignment")));
                        Map<Long, TimeLineInterruptNonOverlap<EmpJobRel>> empJobRelMap = Maps.newHashMapWithExpectedSize(empJobRelDyList.size());
                        for (Map.Entry<Long, List<DynamicObject>> entry : empJobRelGroupMap.entrySet()) {
                            List<EmpJobRel> empJobRelList = entry.getValue().stream().map(empJobRelDyn -> genEmpJobRel(empJobRelDyn, zoneId)).collect(Collectors.toList());
                            TimeLineInterruptNonOverlap<EmpJobRel> trialPeriodTimeLine = WTCTimeLineService.buildTimeLineInterruptNonOverlap(empJobRelList);
                            empJobRelMap.put(entry.getKey(), trialPeriodTimeLine);
                        }
                        employeeInfo.setEmpJobRelMap(empJobRelMap);
                    }
                }

                // 任职经历
                if (WTCCollections.isNotEmpty(empPosOrgRelGroupBy)) {
                    currentType = AttendPersonInitEnum.EMPPOSORGREL;
                    List<DynamicObject> empPosOrgRelDyList = empPosOrgRelGroupBy.get(employeeId);
                    if (WTCCollections.isNotEmpty(empPosOrgRelDyList)) {
                        // Keyed by job detail version id. If an id occurs twice, the later row
                        // replaces the earlier one.
                        Map<Long, EmpPosOrgRel> empPosOrgRelMap = empPosOrgRelDyList.stream()
                                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> {
                                    EmpPosOrgRel empPosOrgRel = genEmpPosOrgRelTime(dy, zoneId);
                                    // Extra values are looked up with the built object's id, which
                                    // getTimeLineEntity took from the row's "id".
                                    if (WTCCollections.isNotEmpty(empPosOrgRelVidWithExtraNormalFieldAndValueMap)) {
                                        Map<String, Object> extAttribute = empPosOrgRelVidWithExtraNormalFieldAndValueMap.get(empPosOrgRel.getId());
                                        empPosOrgRel.setExtAttribute(extAttribute);
                                    }
                                    return empPosOrgRel;
                                }, (existing, replacement) -> replacement));
                        employeeInfo.setEmpPosOrgRel(empPosOrgRelMap);
                    }
                }

                if (WTCCollections.isNotEmpty(perserlenMap)) {
                    currentType = AttendPersonInitEnum.PERSERLEN;
                    List<DynamicObject> perserlenDyList = perserlenMap.get(employeeId);
                    if (WTCCollections.isNotEmpty(perserlenDyList)) {
                        // Service length rows are split per assignment into gap-allowing
                        // timelines, as for job relations.
                        Map<Long, List<DynamicObject>> perserlenAssignMap = perserlenDyList.stream()
                                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "assignment")));
                        Map<Long, TimeLineInterruptNonOverlap<Perserlen>> perserlenTimeLineMap = Maps.newHashMapWithExpectedSize(perserlenDyList.size());
                        for (Map.Entry<Long, List<DynamicObject>> entry : perserlenAssignMap.entrySet()) {
                            List<Perserlen> perserlenList = entry.getValue().stream().map(empJobRelDyn -> genPerserlen(empJobRelDyn, zoneId)).collect(Collectors.toList());
                            TimeLineInterruptNonOverlap<Perserlen> trialPeriodTimeLine = WTCTimeLineService.buildTimeLineInterruptNonOverlap(perserlenList);
                            perserlenTimeLineMap.put(entry.getKey(), trialPeriodTimeLine);
                        }
                        employeeInfo.setPerserlenTimeLineMap(perserlenTimeLineMap);
                    }
                }

                // 生育信息
                currentType = AttendPersonInitEnum.FERTILITYINFO;
                if (WTCCollections.isNotEmpty(fertilityInfoToMap)) {
                    List<DynamicObject> fertilityInfoDyList = fertilityInfoToMap.get(employeeId);
                    if (WTCCollections.isNotEmpty(fertilityInfoDyList)) {
                        List<FertilityInfo> curFertilityInfoList = fertilityInfoDyList.stream().map(this::genFertilityInfo).collect(Collectors.toList());
                        employeeInfo.setFertilityInfoList(curFertilityInfoList);
                    }
                }
                if (WTCCollections.isNotEmpty(terminationMap)) {
                    List<DynamicObject> terminationDyList = terminationMap.get(employeeId);
                    if (WTCCollections.isNotEmpty(terminationDyList)) {
                        // Unlike the other blocks, the type changes only when this employee
                        // actually has termination rows.
                        currentType = AttendPersonInitEnum.TERMINATION;
                        Map<Long, List<DynamicObject>> terminationGroupMap = terminationDyList.stream()
                                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "assignment")));
                        Map<Long, TimeLineInterruptNonOverlap<Termination>> terminationTimeLineMap = Maps.newHashMapWithExpectedSize(terminationDyList.size());
                        for (Map.Entry<Long, List<DynamicObject>> entry : terminationGroupMap.entrySet()) {
                            List<Termination> terminationList = entry.getValue().stream().map(empJobRelDyn -> genTermination(empJobRelDyn, zoneId)).collect(Collectors.toList());
                            TimeLineInterruptNonOverlap<Termination> trialPeriodTimeLine = WTCTimeLineService.buildTimeLineInterruptNonOverlap(terminationList);
                            terminationTimeLineMap.put(entry.getKey(), trialPeriodTimeLine);
                        }
                        employeeInfo.setTerminationTimelineMap(terminationTimeLineMap);
                    }
                }
            } catch (Exception exception) {
                // Any exception from the steps above ends the assembly for this employee only.
                // What was already set on employeeInfo stays, the flag is cleared and the stage
                // number is stored.
                LOG.warn("getHisEmployeeInfo init error personId = {},exceptionType = {}", employeeId, currentType.getNumber());
                LOG.warn("getHisEmployeeInfo ", exception);
                employeeInfo.setInitSuccess(Boolean.FALSE);
                employeeInfo.setExceptionType(currentType.getNumber());
            }
            // Added whether or not assembly succeeded, so callers must check the success flag and
            // the exception type.
            employeeInfos.add(employeeInfo);
        }
        // Serialising the whole result is costly, so it happens only when debug logging is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug("getHisEmployeeInfo getHisEmployeeInfo{}", JSON.toJSONString(employeeInfos));
        }

        return employeeInfos;
    }

    /**
     * Builds one TimeSeqBo from the rows stored under personId. The rows are converted with the
     * default keys "bsed", "bsled" and "boid".
     */
    protected <T extends AbstractTimeSeqVersion> TimeSeqBo<T> getEntityTimeSeqBo(Map<Long, List<DynamicObject>> entityHisMap,
                                                                                 Long personId,
                                                                                 BiFunction<TimeSeqInfoImpl, DynamicObject, T> function) {

        List<DynamicObject> entityDyList = entityHisMap.get(personId);
        // 仅保留与第一条记录同一业务对象的版本
        if (kd.bos.util.CollectionUtils.isNotEmpty(entityDyList)) {
            // Drops every row whose boid differs from the first row's. This changes the list held
            // inside entityHisMap itself. Lists grouped by boid, as in
            // getEmployeeInfoWithExtraQueryFields, lose nothing here.
            long boId = entityDyList.get(0).getLong("boid");
            entityDyList.removeIf(dy -> boId != dy.getLong("boid"));
        }
        List<T> entityList = Lists.newArrayListWithExpectedSize(16);
        if (!CollectionUtils.isEmpty(entityDyList)) {
            for (DynamicObject dy : entityDyList) {
                T apply = getEntityOneTimeSeqBo(dy, function);
                entityList.add(apply);
            }
        }
        // With no rows this passes an empty list.
        return TimeSeqBo.ofMultiTimeSeq(entityList);
    }

    /**
     * Passing a null boKey makes the full overload group by "boid" and use the default date keys.
     */
    protected <T extends AbstractTimeSeqVersion> Map<Long, TimeSeqBo<T>> getEntityTimeSeqBoMap(Map<Long, List<DynamicObject>> entityHisMap, Long personId,
                                                                                                BiFunction<TimeSeqInfoImpl, DynamicObject, T> function) {
        return getEntityTimeSeqBoMap(entityHisMap, personId, function, null);
    }

    /**
     * The null keys fall back to "bsed", "bsled" and "boid" inside the full overload.
     */
    protected <T extends AbstractTimeSeqVersion> T getEntityOneTimeSeqBo(DynamicObject dy, BiFunction<TimeSeqInfoImpl, DynamicObject, T> function) {
        return getEntityOneTimeSeqBo(dy, function, null, null, null);
    }

    /**
     * Copies the history record into the builder. The version id becomes the id and the business
     * id becomes the bid.
     */
    private TimeSeqInfoImpl getTimeSeqEntity(TimeSeqHistory timeSeqHistory) {
        LocalDate bsled = WTCDateUtils.toLocalDate(timeSeqHistory.getBsled());
        LocalDate bsed = WTCDateUtils.toLocalDate(timeSeqHistory.getBsed());
        return TimeSeqInfoImpl.with().blsed(bsled).bsed(bsed).id(timeSeqHistory.getVid()).number(timeSeqHistory.getNumber()).bid(timeSeqHistory.getBoid()).build();
    }

    /**
     * Matches the BiFunction shape used by getEntityTimeSeqBo. The id, business id and dates come
     * from timeSeqInfo, while the other fields are read straight from the row. The begin and end
     * dates are also copied as plain Dates.
     */
    protected Employee genEmployee(TimeSeqInfoImpl timeSeqInfo, DynamicObject dy) {
        Employee employee = Employee.withTimeSeq(timeSeqInfo).empNumber(dy.getString("empnumber")).build();
        employee.setBsed(dy.getDate("bsed"));
        employee.setBsled(dy.getDate("bsled"));
        employee.setMarriageStatus(dy.getLong("marriagestatus"));
        employee.setGender(dy.getLong("gender"));
        employee.setNationality(dy.getLong("nationality"));
        employee.setHeadSculpture(dy.getString("headsculpture"));
        employee.setName(dy.getString("name"));
        employee.setMarryDate(dy.getDate("marriageregistdate"));
        employee.setBirthDay(dy.getDate("birthday"));
        employee.setIsPrimary(dy.getString("isprimary"));
        employee.setOldEmpNumber(dy.getString("oldempnumber"));
        return employee;
    }

    /**
     * The employee id serves as the timeline business key. This groups versions of one employment
     * relation under its employee.
     */
    protected EmpEntRel genEmpEntRel(ZoneId zoneId, DynamicObject dy) {
        TimeLineInfoImpl timeLineEntity = getTimeLineEntity(dy, zoneId, "employee.id");
        EmpEntRel empEntRel = EmpEntRel.withTimeSeq(timeLineEntity)
                .startDate(dy.getDate("startdate")).laborRelStatus(dy.getLong("laborrelstatus")).build();
        empEntRel.setEmployee(dy.getLong("employee.id"));
        empEntRel.setEnddate(dy.getDate("enddate"));
        empEntRel.setCandidate(dy.getLong("candidate"));
        empEntRel.setLaborreltype(dy.getLong("laborreltype"));
        empEntRel.setIshired(dy.getString("ishired"));
        empEntRel.setEnterprise(dy.getLong("enterprise"));
        empEntRel.setEntrydate(dy.getDate("entrydate"));
        return empEntRel;
    }

    /**
     * A null row yields an empty TrialPeriod. The assignment set here is the key that the trial
     * period maps in getEmployeeInfoWithExtraQueryFields group by.
     */
    protected TrialPeriod genTrialPeriod(DynamicObject dy) {
        TrialPeriod trialPeriod = new TrialPeriod();
        if (dy != null) {
            trialPeriod.setId(dy.getLong("id"));
            trialPeriod.setTrialstatus(dy.getLong("trialstatus"));
            trialPeriod.setRealendate(dy.getDate("realendate"));
            trialPeriod.setTrialstartdate(dy.getDate("trialstartdate"));
            trialPeriod.setPreenddate(dy.getDate("preenddate"));
            trialPeriod.setAssignment(dy.getLong("assignment"));
            trialPeriod.setEmployee(dy.getLong("employee"));
            trialPeriod.setEmpStage(dy.getLong("empstage.id"));
            trialPeriod.setModifytime(dy.getDate("modifytime"));

        }
        return trialPeriod;
    }

    /**
     * A null row yields an empty EmpStage. Only ids and dates are copied.
     */
    protected EmpStage genEmpStage(DynamicObject dy) {
        EmpStage empStage = new EmpStage();
        if (dy != null) {
            empStage.setId(dy.getLong("id"));
            empStage.setEmployee(dy.getLong("employee"));
            empStage.setEntrydate(dy.getDate("entrydate"));
            empStage.setEnddate(dy.getDate("enddate"));
            empStage.setDepartdate(dy.getDate("departdate"));
        }
        return empStage;
    }

    /**
     * The timeline's business key is the assignment. The "job" column fills both jobHr and job.
     */
    protected EmpJobRel genEmpJobRel(DynamicObject dy, ZoneId zoneId) {
        TimeLineInfoImpl timeLineEntity = getTimeLineEntity(dy, zoneId, "assignment");
        return EmpJobRel.withTimeSeq(timeLineEntity).company(dy.getLong("company")).adminOrg(dy.getLong("adminorg"))
                .position(dy.getLong("position")).jobHr(dy.getLong("job")).job(dy.getLong("job"))
                .jobLength(dy.getLong("jobLength")).hrBu(dy.getLong("hrbu")).jobClass(dy.getLong("jobclass"))
                .jobFamily(dy.getLong("jobfamily")).jobSeq(dy.getLong("jobseq")).startDate(dy.getDate("startdate"))
                .endDate(dy.getDate("enddate")).jobLevel(dy.getLong("joblevel")).jobGrade(dy.getLong("jobgrade")).build();
    }

    /**
     * Splits one person's rows into one TimeSeqBo per business key, which is boKey if given and
     * "boid" otherwise. Returns an empty map when the source map is null or empty, or when the
     * person has no rows.
     */
    protected <T extends AbstractTimeSeqVersion> Map<Long, TimeSeqBo<T>> getEntityTimeSeqBoMap(Map<Long, List<DynamicObject>> entityHisMap, Long personId,
                                                                                                BiFunction<TimeSeqInfoImpl, DynamicObject, T> function,
                                                                                                String boKey) {
        Map<Long, TimeSeqBo<T>> resultMap = Maps.newHashMapWithExpectedSize(16);
        if (entityHisMap == null || entityHisMap.isEmpty()) {
            return resultMap;
        }
        List<DynamicObject> entityDyList = entityHisMap.get(personId);
        if (CollectionUtils.isEmpty(entityDyList)) {
            return resultMap;
        }
        String finalBoDyMapKey = WTCStringUtils.isNotEmpty(boKey) ? boKey : "boid";
        // With boKey "assignment", rows of assignments 1001 and 1002 form two groups, and the
        // result gets the keys 1001 and 1002.
        Map<Long, List<DynamicObject>> boDyMap = entityDyList.stream().collect(Collectors.groupingBy(d -> d.getLong(finalBoDyMapKey)));

        for (Map.Entry<Long, List<DynamicObject>> entries : boDyMap.entrySet()) {
            List<DynamicObject> value = entries.getValue();
            List<T> entityList = Lists.newArrayListWithExpectedSize(value.size());
            for (DynamicObject dy : value) {
                T apply;
                // With a custom key, version dates come from "startdate"/"enddate" and the number
                // from that key. Without one, the "bsed"/"bsled"/"boid" defaults apply.
                if (WTCStringUtils.isNotEmpty(boKey)) {
                    apply = getEntityOneTimeSeqBo(dy, function, "startdate", "enddate", finalBoDyMapKey);
                } else {
                    apply = getEntityOneTimeSeqBo(dy, function);
                }
                entityList.add(apply);
            }
            // groupingBy never yields an empty group, so every grouped key ends up in the result.
            if (!CollectionUtils.isEmpty(entityList)) {
                TimeSeqBo<T> tTimeSeqBo = TimeSeqBo.ofMultiTimeSeq(entityList);
                resultMap.put(entries.getKey(), tTimeSeqBo);
            }
        }
        return resultMap;
    }

    /**
     * Any null or empty key falls back to its default. For example, boKey "assignment" with a row
     * whose assignment is 1001 gives bid 1001 and number "1001". The row's "id" is always used as
     * the version id.
     */
    protected <T extends AbstractTimeSeqVersion> T getEntityOneTimeSeqBo(DynamicObject dy, BiFunction<TimeSeqInfoImpl, DynamicObject, T> function, String startDateKey, String endDateKey, String boKey) {
        if (WTCStringUtils.isEmpty(startDateKey)) {
            startDateKey = "bsed";
        }
        if (WTCStringUtils.isEmpty(endDateKey)) {
            endDateKey = "bsled";
        }
        if (WTCStringUtils.isEmpty(boKey)) {
            boKey = "boid";
        }
        Date startDate = dy.getDate(startDateKey);
        Date endDate = dy.getDate(endDateKey);
        TimeSeqHistory timeSeqHistory = getTimeSeqHistoryWithBoKey(startDate, endDate, dy, boKey);
        // The number is the string form of the business key value. The field set in
        // getTimeSeqHistoryWithBoKey does not include it.
        timeSeqHistory.setNumber(String.valueOf(dy.getLong(boKey)));
        TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(timeSeqHistory);
        return function.apply(timeSeqEntity, dy);
    }

    /**
     * The business id is read from boKey, falling back to "boid". The version id is always the
     * row's "id".
     */
    protected TimeSeqHistory getTimeSeqHistoryWithBoKey(Date startDate, Date endDate, DynamicObject dynamicObject, String boKey) {
        Long boId = dynamicObject.getLong(WTCStringUtils.isEmpty(boKey) ? "boid" : boKey);
        Long vid = dynamicObject.getLong("id");
        TimeSeqHistory timeSeqHistory = new TimeSeqHistory();
        timeSeqHistory.setBoid(boId);
        timeSeqHistory.setVid(vid);
        timeSeqHistory.setBsed(startDate);
        timeSeqHistory.setBsled(endDate);
        return timeSeqHistory;
    }

    /**
     * A null row yields an empty FertilityInfo. childrennumber is parsed as an int, so a missing
     * or non-numeric value throws NumberFormatException from this method.
     */
    protected FertilityInfo genFertilityInfo(DynamicObject dy) {
        FertilityInfo fertilityInfo = new FertilityInfo();
        if (dy != null) {
            fertilityInfo.setBirthday(dy.getDate("birthday"));
            fertilityInfo.setChildrenNumber(Integer.parseInt(dy.getString("childrennumber")));
            fertilityInfo.setId(dy.getLong("id"));
            fertilityInfo.setProcreatMode(dy.getLong("procreatmode"));

        }
        return fertilityInfo;
    }

    /**
     * Uses the assignment id as the timeline business key, matching the "assignment.id" grouping
     * of assignment rows.
     */
    protected AssignmentMag genAssignmentMag(DynamicObject dy, ZoneId zoneId) {
        TimeLineInfoImpl timeLineEntity = getTimeLineEntity(dy, zoneId,"assignment.id");
        AssignmentMag.Builder builder = AssignmentMag.withTimeSeq(timeLineEntity);
        builder.employee(dy.getLong("employee.id")).assignmentId(dy.getLong("assignment.id")).adminorg(dy.getLong("adminorg"))
                .businesstype(dy.getLong("assignment.businesstype")).country(dy.getLong("country")).org(dy.getLong("org"))
                .persongroup(dy.getLong("persongroup")).isprimary(dy.getString("isprimary")).primaryassignment(dy.getLong("primaryassignment"))
                .orgtype(dy.getLong("orgtype"));
        return builder.build();
    }

    /**
     * The timeline's business key is the assignment, so job details of one assignment share a key.
     * The assignment and the contract workplace are set after build.
     */
    protected EmpPosOrgRel genEmpPosOrgRelTime(DynamicObject empPosOrgRelObj, ZoneId zoneId) {
        TimeLineInfoImpl timeLineEntity = getTimeLineEntity(empPosOrgRelObj, zoneId, "assignment");
        EmpPosOrgRel empPosOrgRel = EmpPosOrgRel.withTimeSeq(timeLineEntity).employee(empPosOrgRelObj.getLong("employee.id"))
                .company(empPosOrgRelObj.getLong("company"))
                .adminOrg(empPosOrgRelObj.getLong("adminorg"))
                .position(empPosOrgRelObj.getLong("position"))
                .job(empPosOrgRelObj.getLong("job"))
                .primary(empPosOrgRelObj.getString("isprimary"))
                .startDate(empPosOrgRelObj.getDate("startdate"))
                .endDate(empPosOrgRelObj.getDate("enddate"))
                .posStatus(empPosOrgRelObj.getLong("posstatus"))
                .posType(empPosOrgRelObj.getLong("postype"))
                .workplace(empPosOrgRelObj.getLong("workplace"))
                .number(empPosOrgRelObj.getString("number"))
                .timeSeq(empPosOrgRelObj.getInt("timeseq"))
                .orgRelSeq(empPosOrgRelObj.getInt("orgrelseq")).build();
        empPosOrgRel.setAssignment(empPosOrgRelObj.getLong("assignment"));
        empPosOrgRel.setContractworkplace(empPosOrgRelObj.getLong("contractworkplace"));
        return empPosOrgRel;
    }

    /**
     * The service length timeline is keyed by assignment. The start and end dates are stored again
     * on the object as plain Dates.
     */
    protected Perserlen genPerserlen(DynamicObject perserlenDy, ZoneId zoneId) {
        TimeLineInfoImpl timeLineEntity = getTimeLineEntity(perserlenDy, zoneId, "assignment");
        Perserlen per = Perserlen.withTimeSeq(timeLineEntity).build();
        per.setAssignment(perserlenDy.getLong("assignment"));
        per.setEmployee(perserlenDy.getLong("employee"));
        per.setFirstJoinComDate(perserlenDy.getDate("firstjoincomdate"));
        per.setJoinComDate(perserlenDy.getDate("joincomdate"));
        per.setJoinWorkTime(perserlenDy.getDate("joinworktime"));
        per.setStartDate(perserlenDy.getDate("startdate"));
        per.setEndDate(perserlenDy.getDate("enddate"));
        return per;
    }

    /**
     * The termination timeline is keyed by assignment. Only departure date, last work date and
     * employee are copied.
     */
    protected Termination genTermination(DynamicObject dy, ZoneId zoneId) {
        TimeLineInfoImpl timeLineEntity = getTimeLineEntity(dy, zoneId, "assignment");
        Termination termination = Termination.withTimeSeq(timeLineEntity).build();
        termination.setDepartdate(dy.getDate("departdate"));
        termination.setLastworkdate(dy.getDate("lastworkdate"));
        termination.setEmployee(dy.getLong("employee.id"));
        return termination;
    }

    /**
     * Every timeline row is read from "startdate", "enddate", "iscurrentdata" and "id". Both dates
     * are converted to LocalDate in the given zone, and the business key is bizKey's value read as
     * a string.
     */
    protected TimeLineInfoImpl getTimeLineEntity(DynamicObject dy, ZoneId zoneId, String bizKey) {
        TimeLineInfoImpl timeLineEntity = TimeLineInfoImpl.with().startDate(WTCDateUtils.toLocalDate(dy.getDate("startdate"), zoneId))
                .endDate(WTCDateUtils.toLocalDate(dy.getDate("enddate"), zoneId))
                .isCurrentData(dy.getBoolean("iscurrentdata"))
                .bizKey(dy.getString(bizKey))
                .id(dy.getLong("id")).build();
        return timeLineEntity;
    }
}
