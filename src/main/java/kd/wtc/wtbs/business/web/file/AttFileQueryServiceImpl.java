/*
 * Loads attendance file records from the "wtp_attfilebase" entity through parameter objects,
 * returning single records, lists or pages, and can filter already loaded records by date range.
 * Query parameters carry their own QFilter, and the private helpers combine extra conditions into
 * it in place. The F7 paging path adds filters in a fixed order: the data-rule filter, then the
 * custom org filter, then the data status filter, and then runs a two-step query. That query reads
 * the matching ids from a DataSet and then loads full records for one page. A second group of
 * methods turns employee ids into head-image paths, using a default image when an employee has
 * none.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.dataset.groupby.OrderBasedGroupByDataSet;
import kd.bos.algo.dataset.order.OrderDataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @description  查询考勤档案服务
 */
public class AttFileQueryServiceImpl implements IAttFileQueryService {
    private static final Log LOG = LogFactory.getLog(AttFileQueryServiceImpl.class);
    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
    private static final HRBaseServiceHelper helperF7 = new HRBaseServiceHelper("wtp_attfilebasef7");
    /**
     * Used as the map value whenever an employee's headsculpture field is blank.
     */
    private static final String DEFAULT_HEAD_SCULPTURE = "/images/pc/emotion/default_person_82_82.png";

    /**
     * Private, so the only instance is the one created by the holder class below.
     */
    private AttFileQueryServiceImpl() {
    }

    /**
     * The JVM initializes this holder class only when getInstance first reads its field, so the
     * singleton is created lazily and just once.
     */
    private static class AttFileQueryInstance {
        private static final AttFileQueryServiceImpl singleton = new AttFileQueryServiceImpl();
    }

    @SdkDeprecated
    public static AttFileQueryServiceImpl getInstance() {
        return AttFileQueryInstance.singleton;
    }

    /***
     * 根据传入的封装后的查询条件对象查询考勤档案
     * @param attFileQueryParam
     * @return
     */
    @SdkDeprecated
    @Override
    public List<DynamicObject> queryAttFiles(AttFileQueryParam attFileQueryParam) {
        // Goes through getFileDyList, which writes the built filter back into the parameter, so
        // the caller's parameter is changed by this call.
        return getFileDyList(attFileQueryParam);
    }

    /**
     * 批量传入考勤档案查询参数
     *
     * @param attFileQueryParamList
     * @return
     */
    @SdkDeprecated
    @Override
    public List<DynamicObject> queryAttFiles(List<AttFileQueryParam> attFileQueryParamList) {
        // step: 参数校验
        if (CollectionUtils.isEmpty(attFileQueryParamList)) {
            return Collections.emptyList();
        }

        // step3: 组装参数查询
        QFilter qFilter = null;
        // Only the first parameter's properties and orderBy are used; later parameters add only
        // their filters. For params A, B and C, the query is filter(A) or filter(B) or filter(C),
        // loaded with A's properties and A's order.
        String properties = "";
        String orderBy = null;
        for (int i = 0; i < attFileQueryParamList.size(); i++) {
            AttFileQueryParam attFileQueryParam = attFileQueryParamList.get(i) ;
            QFilter getQFilter = AttFileQueryHelper.getQueryParamQFilterAll(attFileQueryParam);
            if (i == 0) {
                qFilter = getQFilter ;
                if (HRStringUtils.isNotEmpty(attFileQueryParam.getProperties())) {
                    properties = attFileQueryParam.getProperties() ;
                }
                if (HRStringUtils.isNotEmpty(attFileQueryParam.getOrderBy())) {
                    orderBy = attFileQueryParam.getOrderBy() ;
                }
            } else {
                // A later filter is joined only when the first parameter produced one to join
                // onto.
                if (qFilter != null) {
                    qFilter.or(getQFilter) ;
                }
            }
        }
        // Reached when the first parameter produced no filter, whatever the later parameters hold.
        if (qFilter == null) {
            return Collections.emptyList();
        }
        return AttFileQueryHelper.baseQueryAttFile(properties, new QFilter[]{qFilter}, orderBy);
    }

    /**
     * setQueryParamQFilter must run first because the three branches read the filter it stores on
     * the parameter. Employee ids take precedence over file boIds, and the generic query runs only
     * when both sets are empty.
     */
    private static List<DynamicObject> getFileDyList(AttFileQueryParam attFileQueryParam) {
        // step0: 设置查询的过滤条件
        AttFileQueryHelper.setQueryParamQFilter(attFileQueryParam);
        // step1.1: 以人员id为过滤条件，批量查询考勤档案
        Set<Long> employeeSetIds = attFileQueryParam.getEmployeeSetIds();
        if (!CollectionUtils.isEmpty(employeeSetIds)) {
            return AttFileQueryHelper.batchQueryAttFilesByEmployeeIds(employeeSetIds, attFileQueryParam);
        }
        // step1.2: 以档案ID为过滤条件，根据档案Id 批量查询考勤档案
        Set<Long> setBoIds = attFileQueryParam.getSetBoIds();
        if (!CollectionUtils.isEmpty(setBoIds)) {
            return AttFileQueryHelper.batchQueryAttFilesByBoIds(setBoIds, attFileQueryParam);
        }
        // step2: 组装参数查询
        return AttFileQueryHelper.baseQueryParamAttFile(attFileQueryParam.getProperties(), attFileQueryParam, null);
    }

    /**
     * 支持单个员工档案查询（单个查询适合设置了排序的情况）
     * @param attFileQueryParam
     * @return
     */
    @Override
    public DynamicObject queryOneAttFiles(AttFileQueryParam attFileQueryParam) {
        // step0: 设置查询的过滤条件
        AttFileQueryHelper.setQueryParamQFilter(attFileQueryParam);
        // Defaults to ascending "bsed" so a single pick is repeatable. The order applies only to
        // the properties branch; the loadDynamicObject branch takes no order.
        String orderBy = "bsed asc";
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getOrderBy())) {
            orderBy = attFileQueryParam.getOrderBy();
        }
        // step2: 组装参数查询
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getProperties())) {
            return helper.queryOriginalOne(attFileQueryParam.getProperties(), new QFilter[]{attFileQueryParam.getqFilter()}, orderBy);
        }
        return helper.loadDynamicObject(new QFilter[]{attFileQueryParam.getqFilter()});
    }

    /**
     * 根据档案表id查询档案
     * @param properties
     * @param pk
     * @return
     */
    @Override
    public DynamicObject queryOneAttFile(String properties, Object pk) {
        // With properties, only those fields are read; otherwise loadSingle returns the full
        // object.
        if (HRStringUtils.isNotEmpty(properties)) {
            return helper.queryOriginalOne(properties, pk);
        }
        return helper.loadSingle(pk);
    }

    /**
     * One id goes through the single-record lookup, and a null result becomes an empty list rather
     * than a list holding null. The singletonList returned cannot be modified.
     */
    @Override
    public List<DynamicObject> queryAttFileByIds(String properties, List<Object> fileIds) {
        if (fileIds == null || fileIds.isEmpty()) {
            return Collections.emptyList();
        } else if (fileIds.size() == 1) {
            DynamicObject dynamicObject = getInstance().queryOneAttFile(properties, fileIds.get(0));
            if (dynamicObject == null) {
                return Collections.emptyList();
            }
            return Collections.singletonList(dynamicObject);
        }
        return AttFileQueryHelper.queryAttFileByIds(properties, fileIds);
    }

    /**
     * Changes the parameter in place: each step below ANDs its condition into the parameter's
     * qFilter, and getFileF7DyPage then adds the data status filter before querying.
     */
    @SdkDeprecated
    @Override
    public Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam attFileF7QueryParam, int pageStart, int pageSize) {

        // step1: 添加权限过滤
        addFileF7PermOrg(attFileF7QueryParam);

        // step1.1 添加自定义授权过滤
        addCustomOrgFilter(attFileF7QueryParam);

        // step3: 执行查询F7，返回分页对象
        return getFileF7DyPage(attFileF7QueryParam, pageStart, pageSize);
    }

    /**
     * 添加自定义授权过滤
     * @param attFileF7QueryParam
     */
    private void addCustomOrgFilter(AttFileF7QueryParam attFileF7QueryParam) {
        // Runs only when org auth checking is requested and both a form id and an app id are
        // present.
        if (!attFileF7QueryParam.isOrgAuthCheck()) {
            return;
        }
        String formId = attFileF7QueryParam.getFormId();
        // 自定义授权使用应用id
        String appId = attFileF7QueryParam.getAppId();
        // 根据app和formId判断当前用户是否有权限的组织
        if (HRStringUtils.isEmpty(formId) || HRStringUtils.isEmpty(appId)) {
            return;
        }

        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(
                RequestContext.get().getCurrUserId(), appId, formId, "47150e89000000ac");
        // An org "in" condition is added only when a result came back, the user lacks all-org
        // permission and at least one permitted org was returned.
        if (hasPermOrgResult != null && !hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgResult.getHasPermOrgs().isEmpty()) {
            QFilter orgQFilter = new QFilter("org", "in", hasPermOrgResult.getHasPermOrgs());
            addQFilter(attFileF7QueryParam, orgQFilter);
        }
    }

    /**
     * Needs form id, perm field and app id together. If any is empty, no data-rule condition is
     * added and the F7 query runs without it.
     */
    private void addFileF7PermOrg(AttFileF7QueryParam attFileF7QueryParam) {
        String formId = attFileF7QueryParam.getFormId();
        String permField = attFileF7QueryParam.getPermField();
        // 自定义授权使用应用id
        String appId = attFileF7QueryParam.getAppId();
        // 参数校验: 不做组织级别的权限过滤
        if (HRStringUtils.isEmpty(formId) || HRStringUtils.isEmpty(permField) || HRStringUtils.isEmpty(appId)) {
            return;
        }
        // A user id of 0 means none was given, so the current user is used.
        long userId = attFileF7QueryParam.getUserId() == 0L ? UserServiceHelper.getCurrentUserId() : attFileF7QueryParam.getUserId();
        IHRCSMService iHRCSMService = HRCSMServiceImpl.getInstance();
        QFilter permQFilter = iHRCSMService.getDataRuleForBdProp(userId, appId, formId, permField, "47150e89000000ac", new HashMap<>());
        addQFilter(attFileF7QueryParam, permQFilter);
    }

    /***
     * 获取考勤档案分页数据F7
     * @param attFileQueryParam 查询参数
     * @param pageStart 开始索引
     * @param pageSize 每页记录数
     * @return
     */
    private Page<DynamicObject> getFileF7DyPage(AttFileQueryParam attFileQueryParam, int pageStart, int pageSize) {
        // step0： 设置自有的过滤条件：数据状态
        setF7BaseFilter(attFileQueryParam);

        // step1： 组装F7查询条件
        QFilter queryParamQFilterAll = AttFileQueryHelper.getFileF7QFilter(attFileQueryParam);
        DataSet rows = null;
        DataSet limit = null;
        try {
            // Only ids and sorting columns are needed here; the full records are loaded later for
            // just one page.
            rows = AttFileQueryHelper.queryAttFileDataSet(Collections.singletonList(queryParamQFilterAll));
            int size;
            // The total row count is read from the dataset's copy store. With an orderBy, the rows
            // are first sorted by boid and the result is cast to OrderDataSet. Without one, the
            // cast to OrderBasedGroupByDataSet requires queryAttFileDataSet to return that type,
            // or a ClassCastException is thrown.
            if (HRStringUtils.isNotEmpty(attFileQueryParam.getOrderBy())) {
                rows = rows.orderBy(new String[]{"boid"});
                size = ((OrderDataSet) rows).getCopyStore().size();
            } else {
                size = ((OrderBasedGroupByDataSet) rows).getCopyStore().size();
            }
            // step2： 根据传入参数分页筛选数据并返回查询

            int countStart = pageStart * pageSize;
            // Capacity is the smaller of total rows and page size, so a short result does not
            // reserve a full page.
            List<Object> ids = Lists.newArrayListWithExpectedSize(Math.min(size, pageSize));
            // 通过limit分页抽取数据
            limit = rows.limit(countStart, pageSize);
            for (Row row : limit) {
                ids.add(row.get("id"));
            }
            List<DynamicObject> dynamicObjects;
            // 指定了排序时按排序查询，否则不排序
            if (HRStringUtils.isNotEmpty(attFileQueryParam.getOrderBy())) {
                // The caller's orderBy is applied only in this reload; the dataset above was
                // sorted by boid.
                dynamicObjects = AttFileQueryHelper.queryAttFileByIds(attFileQueryParam.getProperties(), ids, attFileQueryParam.getOrderBy());
            } else {
                // Goes through the public id lookup, so a page holding one id takes the
                // single-record path.
                dynamicObjects = this.queryAttFileByIds(attFileQueryParam.getProperties(), ids);
            }
            Page<DynamicObject> page = new Page(pageSize, pageStart, dynamicObjects);
            if (size > 0 && pageSize > 0) {
                // Ceiling division: 45 records at 20 per page gives (45 + 19) / 20 = 3 pages.
                int totalPage = (size + pageSize - 1) / pageSize;
                page.setTotalRecord(size);
                page.setTotalPage(totalPage);
            }
            return page;
        } finally {
            // Both datasets are closed even when the query or the reload throws.
            if (rows != null) {
                rows.close();
            }
            if (limit != null) {
                limit.close();
            }
        }
    }

    /**
     * 设置f7过滤的基础类似参数信息：
     *  1. 数据状态
     *  2. 不考虑重叠
     *  3. 不做权限校验
     * @param attFileQueryParam
     */
    private void setF7BaseFilter(AttFileQueryParam attFileQueryParam) {
        // 重要： 不考虑重叠
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        // 不做权限校验
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // Turning off beCurrent and authCheck here means later filter building neither limits
        // results to current records nor adds its own permission check; permissions come from the
        // filters added earlier.
        QFilter dataStatusQFilter;
        // step0: 支持自定义历史状态入参
        if (attFileQueryParam.getHisStatus() != null) {
            // A caller-supplied status list replaces the default in-effect filter.
            dataStatusQFilter = new QFilter("datastatus", "in", attFileQueryParam.getHisStatus());
        } else {
            dataStatusQFilter = WTCCommonHisService.getInEffectQFilter();
        }
        addQFilter(attFileQueryParam, dataStatusQFilter);
    }


    /**
     * The first condition becomes the parameter's filter; later ones are ANDed onto it in place.
     */
    private void addQFilter(AttFileQueryParam attFileQueryParam, QFilter addQFilter) {
        QFilter qFilter = attFileQueryParam.getqFilter();
        if (qFilter == null) {
            attFileQueryParam.setqFilter(addQFilter);
        } else {
            qFilter.and(addQFilter);
        }
    }

    /**
     * 查询考勤档案分页信息
     *
     * @param attFileQueryParam
     * @param pageStart
     * @param pageSize
     * @return
     */
    @Override
    public Page<DynamicObject> queryAttFile(AttFileQueryParam attFileQueryParam, int pageStart, int pageSize) {
        // A null parameter yields an empty Page with no totals.
        if (attFileQueryParam == null) {
            return new Page();
        }
        // Unless the caller overrides them, reads the base property set ordered by "bsed".
        String properties = AttFileQueryParam.baseProperties;
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getProperties())) {
            properties = attFileQueryParam.getProperties();
        }

        String orderBy = "bsed";
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getOrderBy())) {
            orderBy = attFileQueryParam.getOrderBy();
        }
        QFilter[] qFilters = new QFilter[]{AttFileQueryHelper.getQueryParamQFilterAll(attFileQueryParam)};

        // pageStart and pageSize go straight to the platform load call, which applies the paging
        // in the query.
        DynamicObject[] load = BusinessDataServiceHelper.load("wtp_attfilebase", properties,
                qFilters, orderBy, pageStart, pageSize);

        // An empty page returns early, so the count query is skipped and no totals are set.
        if (load == null || load.length == 0) {
            return new Page();
        }

        // The count uses the same filters as the load, so totals match the paged data.
        int count = helper.count("wtp_attfilebase", qFilters);
        Page<DynamicObject> page = new Page(pageSize, pageStart, Arrays.asList(load));
        if (count > 0 && pageSize > 0) {
            // Same ceiling division as the F7 path: 41 records at 10 per page gives 5 pages.
            int totalPage = (count + pageSize - 1) / pageSize;
            page.setTotalRecord(count);
            page.setTotalPage(totalPage);
        }
        return page;
    }

    @Override
    public List<DynamicObject> filterAttFileByDateRange(List<DynamicObject> attFileList, Date startDate, Date endDate) {
        // Null or empty input is returned as it is, so a null list stays null.
        if (attFileList == null || attFileList.isEmpty()) {
            return attFileList;
        }
        // Only an end date: keeps files whose startdate and bsed are both on or before it. When
        // neither date is given, the list is returned unfiltered.
        if (startDate == null && endDate != null) {
            attFileList = attFileList.stream()
                    .filter(item -> item.getDate("startdate").compareTo(endDate) <= 0 && item.getDate("bsed").compareTo(endDate) <= 0)
                    .collect(Collectors.toList());
        } else if (startDate != null && endDate == null) {
            // Only a start date: keeps files whose enddate and bsled are both on or after it.
            attFileList = attFileList.stream()
                    .filter(item -> item.getDate("enddate").compareTo(startDate) >= 0 && item.getDate("bsled").compareTo(startDate) >= 0)
                    .collect(Collectors.toList());
        } else if (startDate != null) {
            // Both dates: keeps files that overlap the range on both date pairs. For range day 10
            // to day 20, a file running from day 1 to day 15 on both pairs is kept; one ending on
            // day 8 is dropped.
            attFileList = attFileList.stream()
                    .filter(item -> item.getDate("startdate").compareTo(endDate) <= 0 &&
                            item.getDate("bsed").compareTo(endDate) <= 0 &&
                            item.getDate("enddate").compareTo(startDate) >= 0 &&
                            item.getDate("bsled").compareTo(startDate) >= 0)
                    .collect(Collectors.toList());
        }
        return attFileList;
    }

    /**
     * 根据起止时间范围过滤档案数据--历史
     *
     * @param attFileList
     * @param startDate
     * @param endDate
     * @return
     */
    @Override
    public List<DynamicObject> filterAttFileByHisDateRange(List<DynamicObject> attFileList, Date startDate, Date endDate) {
        // Unlike filterAttFileByDateRange, empty or null input gives an empty list, and both dates
        // are required.
        if (CollectionUtils.isEmpty(attFileList)) {
            return Collections.emptyList();
        }
        if (startDate == null || endDate == null) {
            throw new KDBizException("params startDate and endDate can not be null");
        }
        // Null entries are dropped; a file is kept when bsed is on or before endDate and bsled is
        // on or after startDate.
        return attFileList.stream()
                .filter(file -> file != null && file.getDate("bsed").compareTo(endDate) <= 0 && file.getDate("bsled").compareTo(startDate) >= 0)
                .collect(Collectors.toList());
    }

    @Override
    public Page<DynamicObject> queryFileF7ByFileVid(Set<Long> fileVidSet, AttFileF7QueryParam f7QueryParam, int pageStart, int pageSize) {
        // Returns null, not an empty Page, when no version ids are given.
        if (fileVidSet == null || fileVidSet.isEmpty()) {
            return null;
        }
        // Maps each version id to its boid; several versions of one file collapse into one boid in
        // the set.
        List<DynamicObject> fileBoidDys = queryAttFileByIds("boid", new ArrayList<>(fileVidSet));
        Set<Long> fileBoidSet = fileBoidDys.stream().map(fileBoidDy -> fileBoidDy.getLong("boid")).collect(Collectors.toSet());
        f7QueryParam.setSetBoIds(fileBoidSet);
        // The boids are set on the F7 parameter before the permission filters and paging run.
        return queryAttFileF7WithPerm(f7QueryParam, pageStart, pageSize);
    }

    @SdkDeprecated
    @Override
    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam attFileF7QueryParam) {
        // Turns off the built-in auth check so that only the data-rule and custom org filters
        // restrict the result. Unlike the F7 page query, no data status filter is added here.
        attFileF7QueryParam.setAuthCheck(false);
        addFileF7PermOrg(attFileF7QueryParam);
        addCustomOrgFilter(attFileF7QueryParam);
        return queryAttFiles(attFileF7QueryParam);
    }

    /**
     * Only stores the form id and app id on the form under fixed keys; nothing is filtered here.
     */
    @Override
    public void setFileF7OrgPerm(FormShowParameter formShowParameter, String formId, String appId) {
        formShowParameter.setCustomParam("fileF7FormId", formId);
        formShowParameter.setCustomParam("fileF7AppId", appId);
    }

    /**
     * Duplicate ids are merged by the HashSet, and only id and headsculpture are read. No
     * employees found gives an empty map.
     */
    public Map<Long, String> queryEmployeeImgMap(List<Long> employeeIds) {
        Map<Long, DynamicObject> empIdAndDys = WTCEmployeeQuerySupport.queryEmployeeByIds(
                Sets.newHashSet(employeeIds), WTCStringUtils.joinOnComma(new String[]{"id", "headsculpture"}));
        if (WTCCollections.isEmpty(empIdAndDys)) {
            return Collections.emptyMap();
        }
        return getHeadSculpture(new ArrayList<>(empIdAndDys.values()));
    }

    private Map<Long, String> getHeadSculpture(List<DynamicObject> employeeDys) {
        if (WTCCollections.isEmpty(employeeDys)) {
            return Collections.emptyMap();
        }
        // Keyed by employee id, with a blank headsculpture replaced by the default path; if two
        // records share an id, the later one wins.
        return employeeDys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"),
                dy -> StringUtils.defaultIfBlank(dy.getString("headsculpture"), DEFAULT_HEAD_SCULPTURE), (o1, o2) -> o2));
    }

}
