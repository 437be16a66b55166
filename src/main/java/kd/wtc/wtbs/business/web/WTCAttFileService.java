/*
 * Reads attendance file records from the wtp_attfilebase entity and turns them into view models
 * for callers. Each query method fills an AttFileQueryParam with employee or file business-object
 * ids, an end date and a field set. It switches off the permission check and passes the param to
 * AttFileQueryServiceImpl. queryAttFileInfoByIds maps each returned record into an AttFileInfo by
 * combining getAssign, getAttFile, getComputeCheck and the AttPerson built by getAttPersons.
 * getAttPersons runs two batch lookups in order, first the employees of all files and then their
 * latest employment records, so no query is issued per record.
 */
package kd.wtc.wtbs.business.web;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfileauth.AgreedLocation;
import kd.wtc.wtbs.common.model.attfileauth.Assign;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.model.attfileauth.AttPerson;
import kd.wtc.wtbs.common.model.attfileauth.AttTagBase;
import kd.wtc.wtbs.common.model.attfileauth.ComputeCheck;
import kd.wtc.wtbs.common.model.attfileauth.Employee;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

/**
 * 考勤档案信息
 */
public class WTCAttFileService {

    /**
     * Bound to the wtp_attfilebase entity and shared by all calls; only baseQueryAttFile reads
     * through it, while the public queries go through AttFileQueryServiceImpl.
     */
    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
    private static final Log LOG = LogFactory.getLog(WTCAttFileService.class);

    /**
     * The filter from getEffectQFilter is extended in place with the version condition and
     * returned; passing true keeps only current versions.
     */
    public static QFilter getAttFileStatusQFilter(Boolean isCurrent) {
        QFilter statusQFilter = WTCCommonHisService.getEffectQFilter();
        statusQFilter.and(WTCHisServiceHelper.isCurrentVersion(isCurrent));
        return statusQFilter;
    }

    /**
     * 查询指定人员集合中有效的档案
     * @param attPersonIds 员工集合
     * @param startDate 生效日期开始日期
     * @param endDate 生效日期结束日期
     * @return 档案列表
     */
    public static DynamicObjectCollection queryAttFilesWithOutAuthCheck(List<Long> attPersonIds, Date startDate,
                                                                        Date endDate) {
        // Both dates go into the constructor, so this overload bounds the effective date at both
        // ends, unlike the overload below that sets only an end date.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(startDate, endDate);
        // Copying into a HashSet drops duplicate ids; a null list throws NullPointerException here
        // before any query runs.
        attFileQueryParam.setEmployeeSetIds(new HashSet<>(attPersonIds));
        /**
         * 这里不需要鉴权
         */
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setProperties(AttFileQueryParam.attCalProperties);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // The service returns a List while this overload's callers get a DynamicObjectCollection,
        // so the results are copied into a new collection in the same order.
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.addAll(attFiles);
        return dynamicObjectCollection;
    }

    // 该方法暂未被调用
    private static List<DynamicObject> getAttFilesDyList(AttFileQueryParam attFileQueryParam, QFilter fileFilter) {
        QFilter statusQFilter = getAttFileStatusQFilter(attFileQueryParam.getBeCurrent() == null
                ? Boolean.FALSE : attFileQueryParam.getBeCurrent());
        QFilter qFilter = attFileQueryParam.getqFilter();
        QFilter[] qFilters = {statusQFilter, fileFilter, qFilter};
        return baseQueryAttFile(attFileQueryParam, qFilters);
    }

    private static List<DynamicObject> baseQueryAttFile(AttFileQueryParam attFileQueryParam,
                                                        QFilter[] qFilters) {
        // The file permission filter is always appended as the last element; a null input array
        // yields a one-element array holding only that filter, and two input filters become three.
        QFilter[] targetFilter;

        // 追加档案权限过滤条件
        if (qFilters == null) {
            targetFilter = (QFilter[]) Array.newInstance(QFilter.class, 1);
            targetFilter[0] = AttFileQueryHelper.getAttFileAuthQFilter(attFileQueryParam.getAppId(), new HashMap<>(0));
        } else {
            targetFilter = Arrays.copyOf(qFilters, qFilters.length + 1);
            targetFilter[qFilters.length] = AttFileQueryHelper.getAttFileAuthQFilter(attFileQueryParam.getAppId(),
                    new HashMap<>(0));
        }

        // A non-empty property string reads only the listed fields through queryOriginalArray;
        // otherwise full objects are loaded with loadDynamicObjectArray, and both paths are
        // converted to a list.
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getProperties())) {
            DynamicObject[] objects = helper.queryOriginalArray(attFileQueryParam.getProperties(), targetFilter);
            return Arrays.stream(objects).collect(Collectors.toList());
        }
        DynamicObject[] mainFile = helper.loadDynamicObjectArray(targetFilter);
        return Arrays.stream(mainFile).collect(Collectors.toList());
    }


    /**
     * 查询指定人员集合中有效的档案
     * @param attPersonIds 员工集合
     * @param endDate 生效日期结束日期
     * @return 档案列表
     */
    public static List<DynamicObject> queryAttFilesWithOutAuthCheck(Collection<Long> attPersonIds,
                                                                    Date endDate) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setEmployeeSetIds(new HashSet<>(attPersonIds));
        /**
         * 这里不需要鉴权
         */
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setEndDate(endDate);
        // QT_CAL_PROPERTIES differs from the attCalProperties used by the date-range and by-boid
        // queries, so this overload returns a different field set.
        attFileQueryParam.setProperties(AttFileQueryParam.QT_CAL_PROPERTIES);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 根据档案集合查询有效的档案
     * @param attFileBoIds 档案boid
     * @param endDate 生效日期结束日期
     * @return 档案列表
     */
    public static List<DynamicObject> queryAttFilesByAttFileBoIdsWithOutAuthCheck(Collection<Long> attFileBoIds,
                                                                    Date endDate) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // Filters by file business-object ids instead of employee ids; duplicates collapse in the
        // HashSet and a null collection throws NullPointerException.
        attFileQueryParam.setSetBoIds(new HashSet<>(attFileBoIds));
        /**
         * 这里不需要鉴权
         */
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setEndDate(endDate);
        attFileQueryParam.setProperties(AttFileQueryParam.attCalProperties);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * Builds the current user's data-rule filter for the attfile field of wtte_tietaskdetail in
     * the wtte app, then narrows it to the organizations that user may access through the org
     * field.
     */
    @SuppressWarnings("WeakerAccess")
    public static QFilter getPermRuleQFilter() {
        // 获取有规则行权限的结果人员集
        IHRCSMService instance = HRCSMServiceImpl.getInstance();
        QFilter dataRuleQFilter = instance.getDataRuleForBdProp(
                RequestContext.get().getCurrUserId(),
                "wtte", "wtte_tietaskdetail", "attfile",
                "47150e89000000ac", new HashMap<>(1));

        // 获取有权限的组织
        QFilter authOrgQFilter = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgsWithOrgKey(
                "wtte", "wtte_tietaskdetail", "org");

        // 若存在行规则过滤器，将行过滤器与组织组合
        if (dataRuleQFilter != null) {
            // and() modifies the rule filter in place, so a record must satisfy both the rule and
            // the organization condition; without a rule filter the organization filter alone is
            // returned.
            dataRuleQFilter.and(authOrgQFilter);
        } else {
            dataRuleQFilter = authOrgQFilter;
        }
        return dataRuleQFilter;
    }

    /**
     * 根据主键id查询人员档案信息
     * @param pkIdList 主键id列表
     * @return List<AttFileInfo>
     */
    public static List<AttFileInfo> queryAttFileInfoByIds(List<Long> pkIdList) {
        // Null or empty input returns an immutable empty list without any query.
        if (CollectionUtils.isEmpty(pkIdList)) {
            return Collections.emptyList();
        }
        // 查询数据
        List<DynamicObject> dynamicObjectList = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(null, new ArrayList<>(pkIdList));

        // 封装对象
        List<AttFileInfo> attFileInfoList = new ArrayList<>(pkIdList.size());

        // 获取员工信息
        Map<Long, AttPerson> attPersons = getAttPersons(dynamicObjectList);

        // 获取人员档案信息
        for (DynamicObject dynamicObject : dynamicObjectList) {
            AttFileInfo attFileInfo = new AttFileInfo();
            attFileInfo.setAssign(getAssign(dynamicObject));
            attFileInfo.setAttFile(getAttFile(dynamicObject));
            // Every record gets an AttPerson, because getAttPersons creates one per record even
            // when its employee or employment data was not found.
            attFileInfo.setAttPerson(attPersons.get(dynamicObject.getLong("id")));
            attFileInfo.setComputeCheck(getComputeCheck(dynamicObject));
            attFileInfoList.add(attFileInfo);
        }
        return attFileInfoList;
    }

    private static void fillPermTargetSet(Set<Long> targetSet, QFilter recombineQFilter) {
        Object value = recombineQFilter.getValue();
        if (value == null)
            return;

        targetSet.addAll((Collection<Long>) recombineQFilter.getValue());
    }

    /**
     * 获取任职信息
     * @param dynamicObject 档案对象
     * @return Assign
     */
    public static Assign getAssign(DynamicObject dynamicObject) {
        // All values come from dotted paths under empposorgrel, so the record must have been
        // queried with those fields; each nested object is created unconditionally, so the Assign
        // never holds a null admin org, company, position, job, post status or post type.
        Assign assign = new Assign();
        assign.setBoid(dynamicObject.getLong("empposorgrel.id"));
        assign.setWorkplace(dynamicObject.getString("empposorgrel.workplace"));
        // 行政组织
        AttFileAuthBase adminOrg = new AttFileAuthBase();
        adminOrg.setBoid(dynamicObject.getLong("empposorgrel.adminorg.id"));
        adminOrg.setName(dynamicObject.getString("empposorgrel.adminorg.name"));
        assign.setAdminOrg(adminOrg);
        // 公司
        AttFileAuthBase compay = new AttFileAuthBase();
        compay.setBoid(dynamicObject.getLong("empposorgrel.company.id"));
        compay.setName(dynamicObject.getString("empposorgrel.company.name"));
        assign.setCompany(compay);
        // 职位
        AttFileAuthBase position = new AttFileAuthBase();
        position.setBoid(dynamicObject.getLong("empposorgrel.position.id"));
        position.setName(dynamicObject.getString("empposorgrel.position.name"));
        assign.setPosition(position);
        // 职务
        AttFileAuthBase job = new AttFileAuthBase();
        job.setBoid(dynamicObject.getLong("empposorgrel.job.id"));
        job.setName(dynamicObject.getString("empposorgrel.job.name"));
        assign.setJob(job);
        // 任职岗位状态
        AttFileAuthBase posStatus = new AttFileAuthBase();
        posStatus.setBoid(dynamicObject.getLong("empposorgrel.posstatus.id"));
        posStatus.setName(dynamicObject.getString("empposorgrel.posstatus.name"));
        assign.setPosStatus(posStatus);
        // 任职岗位类型
        AttFileAuthBase posType = new AttFileAuthBase();
        posType.setBoid(dynamicObject.getLong("empposorgrel.postype.id"));
        posType.setName(dynamicObject.getString("empposorgrel.postype.name"));
        assign.setPosType(posType);
        return assign;
    }

    /**
     * Returns an empty map for null or empty input; otherwise every result is keyed by the file's
     * "id", with one AttPerson per input record.
     */
    public static Map<Long, AttPerson> getAttPersons(List<DynamicObject> attFileDys) {
        if (kd.bos.orm.util.CollectionUtils.isEmpty(attFileDys)) {
            return Collections.emptyMap();
        }
        // 16 is only an initial capacity; the map grows to hold one entry per input record.
        Map<Long, AttPerson> result = Maps.newHashMapWithExpectedSize(16); // 人员档案VID和人员的映射关系
        // The employee lookup must run first, because the employment lookup below takes its
        // employee set from this map's values.
        Map<Long, DynamicObject> attFileAndCurEmployMap = getAttFileAndCurEmployMap(attFileDys, WTCStringUtils.joinOnComma(
                new String[]{"headsculpture", "gender.id", "gender.name", "nationality", "empnumber"}));
        Map<Long, DynamicObject> attFileAndCurEmpenMap = getAttFileAndCurJobDetailsMap(attFileDys, attFileAndCurEmployMap,
                WTCStringUtils.joinOnComma(new String[]{"laborrelstatus.id", "laborrelstatus.name", "laborreltype.id",
                        "laborreltype.name"}));
        for (DynamicObject attFileDy : attFileDys) {
            long attFileVid = attFileDy.getLong("id");
            // A missing employee or employment entry arrives as null and getAttPerson fills only
            // what is present; a repeated file id overwrites the earlier entry.
            result.put(attFileVid, getAttPerson(attFileDy, attFileAndCurEmployMap.get(attFileVid), attFileAndCurEmpenMap.get(attFileVid)));
        }
        return result;
    }
    /**
     * Maps each file id to the latest employment record of its employee, skipping files whose
     * employee or employment is absent, so the result can be smaller than the input.
     */
    private static Map<Long, DynamicObject> getAttFileAndCurJobDetailsMap(List<DynamicObject> attFileDys,
                                                                          Map<Long, DynamicObject> attFileIdAndEmployeeDy, String selectFields) {
        if (WTCCollections.isEmpty(attFileDys) || WTCCollections.isEmpty(attFileIdAndEmployeeDy)) {
            return Collections.emptyMap();
        }
        // Null values left by the employee lookup are dropped here; several files sharing one
        // employee contribute a single boid to the set.
        Set<Long> employeeSet = attFileIdAndEmployeeDy.values().stream()
                .filter(Objects::nonNull)
                .map(dy -> dy.getLong("boid"))
                .collect(Collectors.toSet());

        Map<Long, DynamicObject> employeeAndCurEmpenMap = WTCEmployeeQuerySupport
                .queryLastEmploymentMapByEmployeeBoIds(employeeSet, selectFields);
        Map<Long, DynamicObject> attFileIdAndCurrentEmpenDy = Maps.newHashMapWithExpectedSize(attFileDys.size());
        for (DynamicObject attFileDy : attFileDys) {
            DynamicObject employeeDy = attFileIdAndEmployeeDy.get(attFileDy.getLong("id"));
            if (null == employeeDy) {
                continue;
            }
            // Files that share an employee receive the same employment object.
            DynamicObject empenDy = employeeAndCurEmpenMap.get(employeeDy.getLong("boid"));
            if (null == empenDy) {
                continue;
            }
            attFileIdAndCurrentEmpenDy.put(attFileDy.getLong("id"), empenDy);
        }
        return attFileIdAndCurrentEmpenDy;
    }
    /**
     * Maps each file id to its employee record; a file whose employee id matched nothing still
     * gets an entry, with a null value.
     */
    private static Map<Long, DynamicObject> getAttFileAndCurEmployMap(List<DynamicObject> attFileDys, String selectFields) {
        if (WTCCollections.isEmpty(attFileDys)) {
            return Collections.emptyMap();
        }
        // These base fields are always selected and the caller's fields go in front;
        // getAttPersons' list yields headsculpture, gender.id, gender.name, nationality, empnumber
        // followed by id, boid, number, name, iscurrentversion.
        String properties = WTCStringUtils.joinOnComma("id", "boid",
                "number", "name", "iscurrentversion");
        if (HRStringUtils.isNotBlank(selectFields)) {
            properties = WTCStringUtils.joinOnComma(selectFields, properties);
        }
        // Employee ids come from each file's employee base-data reference, and the set makes each
        // employee queried once however many files point to it.
        Set<Long> employeeIdSet = attFileDys.stream()
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee"))
                .collect(Collectors.toSet());
        Map<Long, DynamicObject> employeeIdAndDy = WTCEmployeeQuerySupport.queryEmployeeByIds(employeeIdSet, properties);
        // Sized by the employees found, but filled with one entry per file, so it may grow past
        // that hint.
        Map<Long, DynamicObject> attFileIdAndDyMap = Maps.newHashMapWithExpectedSize(employeeIdAndDy.size());
        for (DynamicObject attFileDy : attFileDys) {
            attFileIdAndDyMap.put(attFileDy.getLong("id"),
                    employeeIdAndDy.get(WTCDynamicObjectUtils.getBaseDataId(attFileDy, "employee")));
        }
        return attFileIdAndDyMap;
    }


    /**
     * 获取人员信息
     * @param attFileDy     人员档案
     * @param employeeDy    员工信息
     * @param empentrelDy   任职经历
     * @return 人员信息
     */
    public static AttPerson getAttPerson(DynamicObject attFileDy, DynamicObject employeeDy, DynamicObject empentrelDy) {
        // Employee fields are filled only when employeeDy is present; otherwise boid, number,
        // name, nationality and gender stay unset on the person.
        AttPerson person = new AttPerson();
        if (employeeDy != null) {
            // An empty headsculpture string is replaced by the default avatar path, so an empty
            // value is never passed on.
            person.setHeadsculpture(
                    employeeDy.getString("headsculpture").equals("") ?
                            "/images/pc/emotion/default_person_82_82.png"
                            : employeeDy.getString("headsculpture"));
            person.setBoid(employeeDy.getLong("boid"));
            // The number comes from the employee's empnumber, while the name on the next step
            // comes from the file's textname rather than the employee record.
            person.setNumber(employeeDy.getString("empnumber"));
            person.setName(attFileDy.getString("textname"));
            person.setNationalityName(employeeDy.getString("nationality.name"));
            person.setGender(WTCDynamicObjectUtils.getBaseDataId(employeeDy, "gender.id"));
            person.setGenderName(employeeDy.getString("gender.name"));
        }
        // 劳动关系状态、劳动关系类型来源于任职经历
        AttFileAuthBase laborRelStatus = new AttFileAuthBase();
        AttFileAuthBase laborRelType = new AttFileAuthBase();
        if (empentrelDy != null) {
            laborRelStatus.setBoid(empentrelDy.getLong("laborrelstatus.id"));
            laborRelStatus.setName(empentrelDy.getString("laborrelstatus.name"));
            laborRelType.setBoid(empentrelDy.getLong("laborreltype.id"));
            laborRelType.setName(empentrelDy.getString("laborreltype.name"));
        }
        person.setLaborRelStatus(laborRelStatus);
        person.setLaborRelType(laborRelType);
        // 约定地点可能是基础资料对象，也可能只查询了其中的字段
        AgreedLocation agreedLocation = new AgreedLocation();
        // Two shapes are handled: a loaded agreedlocation reference is read directly, while a flat
        // projection is read from its dotted fields.
        if (attFileDy != null) {
            Object agreeObj = attFileDy.get("agreedlocation");
            if (agreeObj instanceof DynamicObject) {
                DynamicObject agreeLocationDy = (DynamicObject) agreeObj;
                agreedLocation.setId(agreeLocationDy.getLong("id"));
                agreedLocation.setName(agreeLocationDy.getString("name"));
                agreedLocation.setNumber(agreeLocationDy.getString("number"));
            } else {
                // containsProperty guards against fields that were not selected; a record queried
                // with agreedlocation.id but without name or number gets that id with an empty
                // name and number, and one without the id gets 0.
                Long agreeId = attFileDy.containsProperty("agreedlocation.id") ? attFileDy.getLong("agreedlocation.id") : 0L;
                agreedLocation.setId(agreeId);
                String agreeName = attFileDy.containsProperty("agreedlocation.name") ? attFileDy.getString("agreedlocation.name") : "";
                agreedLocation.setName(agreeName);
                String agreeNumber = attFileDy.containsProperty("agreedlocation.number") ? attFileDy.getString("agreedlocation.number") : "";
                agreedLocation.setNumber(agreeNumber);
            }

        }
        // A null file record still yields an empty, non-null AgreedLocation.
        person.setAgreedLocation(agreedLocation);
        return person;
    }

    /**
     * Builds the file model from one record: vid is the record's "id" and boid its "boid", so the
     * model carries both the version id and the business-object id; firstbsed, bsed and bsled are
     * copied as stored.
     */
    public static AttFile getAttFile(DynamicObject dynamicObject) {
        AttFile attFile = new AttFile();
        attFile.setAffiliateAdminOrg(getAffiliateAdminOrg(dynamicObject));
        attFile.setDependency(getDependency(dynamicObject));
        attFile.setEmpPosOrgRel(getEmpPosOrgRel(dynamicObject));
        attFile.setEmpGroup(getEmpGroup(dynamicObject));
        attFile.setWorkPlace(getWorkPlace(dynamicObject));
        attFile.setOrg(getOrg(dynamicObject));
        attFile.setVid(dynamicObject.getLong("id"));
        attFile.setBoid(dynamicObject.getLong("boid"));
        attFile.setFirstBsed(dynamicObject.getDate("firstbsed"));
        attFile.setBsed(dynamicObject.getDate("bsed"));
        attFile.setBsled(dynamicObject.getDate("bsled"));
        attFile.setNumber(dynamicObject.getString("number"));
        attFile.setAttTag(getAttTag(dynamicObject));
        attFile.setEmployee(getEmployee(dynamicObject));

        return attFile;
    }

    private static Employee getEmployee(DynamicObject dynamicObject) {
        Employee employee = new Employee();
        employee.setBoid(dynamicObject.getLong("employee.id"));
        employee.setName(dynamicObject.getString("employee.name"));
        return employee;
    }

    private static AttFileAuthBase getEmpPosOrgRel(DynamicObject dynamicObject) {
        AttFileAuthBase empPosOrgRel = new AttFileAuthBase();
        empPosOrgRel.setBoid(dynamicObject.getLong("empposorgrel.id"));
        return empPosOrgRel;
    }

    private static AttFileAuthBase getOrg(DynamicObject dynamicObject) {
        AttFileAuthBase org = new AttFileAuthBase();
        org.setBoid(dynamicObject.getLong("org.id"));
        org.setName(dynamicObject.getString("org.name"));
        return org;
    }

    private static AttFileAuthBase getEmpGroup(DynamicObject dynamicObject) {
        AttFileAuthBase empGroup = new AttFileAuthBase();
        empGroup.setBoid(dynamicObject.getLong("empgroup.id"));
        empGroup.setName(dynamicObject.getString("empgroup.name"));
        return empGroup;
    }

    private static AttFileAuthBase getWorkPlace(DynamicObject dynamicObject) {
        AttFileAuthBase workPlace = new AttFileAuthBase();
        // Unlike the other reference readers, this one loads the workplace object itself and
        // leaves id, name and number unset when the reference is empty.
        DynamicObject workPlaceDy = dynamicObject.getDynamicObject("workplace");
        if (workPlaceDy != null) {
            workPlace.setBoid(workPlaceDy.getLong("id"));
            workPlace.setName(workPlaceDy.getString("name"));
            workPlace.setNumber(workPlaceDy.getString("number"));
        }
        return workPlace;
    }

    private static AttFileAuthBase getAffiliateAdminOrg(DynamicObject dynamicObject) {
        AttFileAuthBase affiliateAdminOrg = new AttFileAuthBase();
        affiliateAdminOrg.setBoid(dynamicObject.getLong("affiliateadminorg.id"));
        affiliateAdminOrg.setName(dynamicObject.getString("affiliateadminorg.name"));
        return affiliateAdminOrg;
    }

    private static AttFileAuthBase getDependency(DynamicObject dynamicObject) {
        AttFileAuthBase dependency = new AttFileAuthBase();
        dependency.setBoid(dynamicObject.getLong("dependency.id"));
        dependency.setName(dynamicObject.getString("dependency.name"));
        return dependency;
    }

    /**
     * Reads the calculation-check reference under wtteinfo: its id and the accountto, storageto
     * and lockto dates.
     */
    public static ComputeCheck getComputeCheck(DynamicObject dynamicObject) {
        ComputeCheck computeCheck = new ComputeCheck();
        computeCheck.setBoid(dynamicObject.getLong("wtteinfo.id"));
        computeCheck.setAccountTo(dynamicObject.getDate("wtteinfo.accountto"));
        computeCheck.setStorageto(dynamicObject.getDate("wtteinfo.storageto"));
        computeCheck.setLockTo(dynamicObject.getDate("wtteinfo.lockto"));
        return computeCheck;
    }

    private static AttTagBase getAttTag(DynamicObject dynamicObject) {
        AttTagBase attTagBase = new AttTagBase();
        attTagBase.setBoid(dynamicObject.getLong("atttag.id"));
        attTagBase.setName(dynamicObject.getString("atttag.name"));

        // attendstatus is read as a string, so the tag carries the raw stored status value.
        attTagBase.setAttendstatus(dynamicObject.getString("atttag.attendstatus"));
        return attTagBase;
    }

    /**
     * 根据人员档案boid查询废弃档案
     * @param attFileBoIds 人员档案boid集合
     * @param endDate 查询结束日期
     * @return 废弃档案
     */
    public static List<DynamicObject> queryDiscardAttFilesByAttFileBoIds(Collection<Long> attFileBoIds, Date endDate) {
        // Sets up the query exactly as queryAttFilesByAttFileBoIdsWithOutAuthCheck does, and
        // differs only in the usable-status restriction added below.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(new HashSet<>(attFileBoIds));
        /**
         * 这里不需要鉴权
         */
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setEndDate(endDate);
        attFileQueryParam.setProperties(AttFileQueryParam.attCalProperties);
        // Only records whose usable status is "-1" are requested; the set holds that single value.
        attFileQueryParam.setUsableStatus(Sets.newHashSet(new String[]{"-1"}));
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }
}
