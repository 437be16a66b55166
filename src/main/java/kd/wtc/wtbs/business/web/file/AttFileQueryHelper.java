/*
 * Builds filters for attendance file records in the wtp_attfilebase entity and runs them,
 * returning loaded objects, grouped data sets or per-employee lists of dated file versions. Most
 * lookups start from an AttFileQueryParam. setQueryParamQFilter turns its fields into one combined
 * QFilter and stores it back on the param. baseQueryParamAttFile then pairs that cached filter
 * with a per-batch id filter, and baseQueryAttFile chooses between a column query and a full load.
 * Id-list lookups go through in batches of 5000 ids, and separate helpers build date and link
 * filters for attendance information records keyed by attfileid.
 */
package kd.wtc.wtbs.business.web.file;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.IWTCDataPermissionService;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCBatchHandleUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description 考勤档案查询helper
 */
public class AttFileQueryHelper {

    /**
     * Logger used only to trace which path the permission filter takes.
     */
    private static final Log LOG = LogFactory.getLog(AttFileQueryHelper.class);

    /**
     * Shared query service bound to wtp_attfilebase. Every method here uses it except
     * queryAttFileDataSet and getAttFileBoMapByPersonNumAndDateRange, which query the entity
     * through their own calls.
     */
    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");

    /**
     * 根据人员id集合查询考勤档案基础表，分批量SQL处理
     * @param employeeSetIds
     * @param attFileQueryParam
     * @return
     */
    protected static List<DynamicObject> batchQueryAttFilesByEmployeeIds(final Set<Long> employeeSetIds, final AttFileQueryParam attFileQueryParam) {
        // This is a capacity hint only, falling back to 16 when the set is empty.
        int size = 16;
        if (!CollectionUtils.isEmpty(employeeSetIds)) {
            size = employeeSetIds.size();
        }
        final List<DynamicObject> result = Lists.newArrayListWithExpectedSize(size);
        // Hands the ids over with 5000 as the batch size and the same param for every batch. Each
        // batch result from queryAttFilesByEmployeeIds is collected into result, which is what
        // gets returned.
        WTCBatchHandleUtils.batchHandleCollection(result, new ArrayList<>(employeeSetIds), 5000,  attFileQueryParam, AttFileQueryHelper::queryAttFilesByEmployeeIds);
        return result;
    }

    /**
     * Builds the per-batch employee condition: one id uses equals and several use IN. Both cases
     * then go through baseQueryParamAttFile, which adds the shared param filter.
     */
    private static List<DynamicObject> queryAttFilesByEmployeeIds(final List<Long> employeeSetIds, final AttFileQueryParam attFileQueryParam) {
        QFilter qFilter;
        if (employeeSetIds.size() == 1) {
            qFilter = new QFilter("employee", QCP.equals, employeeSetIds.get(0));
            return baseQueryParamAttFile(attFileQueryParam.getProperties(), attFileQueryParam, qFilter);
        } else {
            qFilter = new QFilter("employee", QCP.in, employeeSetIds);
        }
        return baseQueryParamAttFile(attFileQueryParam.getProperties(), attFileQueryParam, qFilter);
    }

    /**
     * 根据考勤档案集合查询考勤档案基础表，分批量SQL处理
     * @param boIds
     * @param attFileQueryParam
     * @return
     */
    protected static List<DynamicObject> batchQueryAttFilesByBoIds(final Set<Long> boIds, final AttFileQueryParam attFileQueryParam) {
        int size = 16;
        if (!CollectionUtils.isEmpty(boIds)) {
            size = boIds.size();
        }
        final List<DynamicObject> result = Lists.newArrayListWithExpectedSize(size);
        // Same batching as batchQueryAttFilesByEmployeeIds, but each batch is matched on the boid
        // column rather than on employee.
        WTCBatchHandleUtils.batchHandleCollection(result, new ArrayList<>(boIds), 5000,  attFileQueryParam, AttFileQueryHelper::queryAttFilesByBoIds);
        return result;
    }

    /**
     * One boid gives an equals test and more give IN. The shared param filter is added in
     * baseQueryParamAttFile.
     */
    private static List<DynamicObject> queryAttFilesByBoIds(final List<Long> boIds, final AttFileQueryParam attFileQueryParam) {
        QFilter qFilter;
        if (boIds.size() == 1) {
            qFilter = new QFilter("boid", QCP.equals, boIds.get(0));
        } else {
            qFilter = new QFilter("boid", QCP.in, boIds);
        }
        return baseQueryParamAttFile(attFileQueryParam.getProperties(), attFileQueryParam, qFilter);
    }

    /**
     * 考勤档案查询基础方法
     * @param properties
     * @param attFileQueryParam
     * @param qFilter
     * @return
     */
    protected static List<DynamicObject> baseQueryParamAttFile(final String properties, final AttFileQueryParam attFileQueryParam, final QFilter qFilter) {
        // The first batch builds the shared filter and stores it on the param, and later batches
        // find it set and reuse it. A param that already carries a filter from the caller is used
        // as it is, without the date, status or permission conditions.
        if (attFileQueryParam.getqFilter() == null) {
            // 设置QFilter
            AttFileQueryHelper.setQueryParamQFilter(attFileQueryParam);
        }
        // Both filters in the array must hold, so a record is returned only if it passes the
        // shared conditions and belongs to the current batch.
        final QFilter[] qFilters = new QFilter[]{attFileQueryParam.getqFilter(), qFilter};
        return baseQueryAttFile(properties, qFilters, attFileQueryParam.getOrderBy());
    }

    /**
     * @Description 考勤档案查询基础方法
     * @Return
     */
    protected static List<DynamicObject> baseQueryAttFile(final String properties, final QFilter[] qFilters, String orderBy) {
        // A null array returns an immutable empty list, so callers must not add to that result.
        if (qFilters == null) {
            return Collections.emptyList();
        }
        // With a property list, only those columns are read, in orderBy order. Without one, whole
        // objects are loaded and orderBy is not used.
        if (HRStringUtils.isNotEmpty(properties)) {
            final DynamicObject[] objects = helper.queryOriginalArray(properties, qFilters, orderBy);
            return Arrays.stream(objects).collect(Collectors.toList());
        } else {
            final DynamicObject[] mainFile = helper.loadDynamicObjectArray(qFilters);
            return Arrays.stream(mainFile).collect(Collectors.toList());
        }
    }

    /**
     * 获取指定日期有效的考勤档案查询过滤条件
     *
     */
    public static QFilter getDateFileQFilter(final Date date) {
        // Base filter matching any non-zero id. It is returned alone when no date is given, so
        // callers can always chain and onto the result.
        QFilter qFilter = new QFilter("id", QCP.not_equals, 0);
        if (date == null) {
            return qFilter;
        }
        // 去除时分秒
        Date time = WTCDateUtils.getZeroDate(date);
        // 获取指定日期范围内有效的数据
        final QFilter dateQFilter = WTCHisServiceHelper.getDateQFilter(time);
        // Both bounds are inclusive, so a version counts as valid from startdate through enddate.
        // These conditions are added on top of the history helper's own date condition.
        dateQFilter.and(new QFilter("startdate", QCP.less_than_or_equals, time));
        dateQFilter.and(new QFilter("enddate", QCP.large_than_or_equals, time));
        return dateQFilter;
    }

    /**
     * 获取查询过滤参数
     * @param attFileQueryParam
     * @return
     */
    public static QFilter getQueryParamQFilterAll(final AttFileQueryParam attFileQueryParam) {
        // 1.设置出QFilter
        AttFileQueryHelper.setQueryParamQFilter(attFileQueryParam);
        // The filter read here is the one just stored by setQueryParamQFilter. The and calls below
        // extend that same object, so the param's stored filter gains the id conditions too.
        QFilter getQFilter = attFileQueryParam.getqFilter();
        Set<Long> attPersonSetIds = attFileQueryParam.getEmployeeSetIds();
        if (!CollectionUtils.isEmpty(attPersonSetIds)) {
            // Employee ids are matched on employee.id here, in addition to the employee IN
            // condition that setQueryParamQFilter already added from the same set.
            getQFilter.and(new QFilter("employee.id", QCP.in, attPersonSetIds));
        }
        Set<Long> boIds = attFileQueryParam.getSetBoIds();
        if (!CollectionUtils.isEmpty(boIds)) {
            getQFilter.and(new QFilter("boid", QCP.in, boIds));
        }
        return getQFilter;
    }

    /**
     * 设置考勤档案查询的QFilter
     * @param attFileQueryParam
     */
    public static void setQueryParamQFilter(final AttFileQueryParam attFileQueryParam) {
        // Every condition below is joined by and onto this date-validity filter, so all of them
        // must hold. A param without a query date starts from the plain non-zero id filter.
        final QFilter baseQFilter = getDateFileQFilter(attFileQueryParam.getQueryDate());
        final QFilter qFilter = attFileQueryParam.getqFilter();
        if (qFilter != null) {
            // A filter already on the param is folded in rather than replaced. Calling this method
            // twice therefore nests the earlier result inside the new one.
            baseQFilter.and(qFilter);
        }
        // A null beCurrent leaves both current and historical versions eligible.
        if (attFileQueryParam.getBeCurrent() != null) {
            baseQFilter.and(new QFilter("iscurrentversion", QCP.equals, attFileQueryParam.getBeCurrent()));
        }

        // 权限控制
        if (Boolean.TRUE.equals(attFileQueryParam.getAuthCheck())) {
            baseQFilter.and(getAttFileAuthQFilter(attFileQueryParam.getAppId(),new HashMap<>(0)));
        }
        // 单据状态
        final Set<String> hisStatus = attFileQueryParam.getHisStatus();
        // With no explicit statuses, the history helper's standard valid-status filter is used
        // instead. An empty set therefore never means every status.
        if (!CollectionUtils.isEmpty(hisStatus)) {
            baseQFilter.and(new QFilter("datastatus", QCP.in, hisStatus));
        } else {
            baseQFilter.and(WTCHisServiceHelper.dataStatusValidQFilter());
        }
        // 数据可用状态
        // 0：可用，1：不可用。默认是0
        final Set<String> usableStatus = attFileQueryParam.getUsableStatus();
        // An empty or null usableStatus defaults to "0", the usable state, so unusable records
        // appear only when their status is asked for.
        if (!CollectionUtils.isEmpty(usableStatus)) {
            baseQFilter.and(new QFilter("usablestatus", QCP.in, usableStatus));
        } else {
            baseQFilter.and(new QFilter("usablestatus", QCP.equals, "0"));
        }
        // 所属行政部门
        final Set<Long> affiliateAdminOrgSetIds = attFileQueryParam.getAffiliateAdminOrgSetIds();
        // An empty or null inclusion set is skipped rather than matching nothing, so it places no
        // restriction on the result.
        if (!CollectionUtils.isEmpty(affiliateAdminOrgSetIds)) {
            baseQFilter.and(new QFilter("affiliateadminorg.id", QCP.in, affiliateAdminOrgSetIds));
        }
        // For single ids, 0 means not set. When both the set and the single id are given, both
        // conditions apply and only their intersection is returned: admin org set {1,2} with id 3
        // yields no rows.
        long affiliateAdminOrgId = attFileQueryParam.getAffiliateAdminOrgId();
        if (affiliateAdminOrgId != 0) {
            baseQFilter.and(new QFilter("affiliateadminorg.id", QCP.equals, affiliateAdminOrgId));
        }
        final Set<Long> orgSetIds = attFileQueryParam.getOrgSetIds();
        if (!CollectionUtils.isEmpty(orgSetIds)) {
            // 人力资源组织
            baseQFilter.and(new QFilter("org.id", QCP.in, orgSetIds));
        }
        long orgId = attFileQueryParam.getOrgId();
        if (orgId != 0) {
            // 人力资源组织
            baseQFilter.and(new QFilter("org.id", QCP.equals, orgId));
        }
        final Set<Long> empGroupSetIds = attFileQueryParam.getEmpGroupSetIds();
        if (!CollectionUtils.isEmpty(empGroupSetIds)) {
            // 人员类别
            baseQFilter.and(new QFilter("empgroup.id", QCP.in, empGroupSetIds));
        }
        long empGroupId = attFileQueryParam.getEmpGroupId();
        if (empGroupId != 0) {
            // 人员类别
            baseQFilter.and(new QFilter("empgroup.id", QCP.equals, empGroupId));
        }
        // The single boid and employee values follow the same rule that 0 means unset.
        long boId = attFileQueryParam.getBoId();
        if (boId != 0) {
            baseQFilter.and(new QFilter("boid", QCP.equals, boId));
        }
        long employeeId = attFileQueryParam.getEmployeeId();
        if (employeeId != 0) {
            baseQFilter.and(new QFilter("employee", QCP.equals, employeeId));
        }
        AttStatusEnum attStatus = attFileQueryParam.getAttStatus();
        // Filters on the attendance tag's status code. getFileF7QFilter clears this value to skip
        // the check.
        if (null != attStatus) {
            baseQFilter.and(new QFilter("atttag.attendstatus", QCP.equals, attStatus.getCode()));
        }
        Boolean managed = attFileQueryParam.getManaged();
        if (null != managed) {
            // 特定管理人员
            baseQFilter.and(new QFilter("ismanaged", QCP.equals, attFileQueryParam.getManaged()));
        }
        // The exclusion sets remove employees, whole files by boid, or individual versions by id.
        // Like the inclusion sets, they are ignored when empty.
        final Set<Long> delEmployeeSetIds = attFileQueryParam.getEmployeeDelSetIds();
        if (!CollectionUtils.isEmpty(delEmployeeSetIds)) {
            // 人员不包含
            baseQFilter.and(new QFilter("employee", QCP.not_in, delEmployeeSetIds));
        }
        final Set<Long> boDelSetIds = attFileQueryParam.getBoDelSetIds();
        if (!CollectionUtils.isEmpty(boDelSetIds)) {
            // 档案不包含
            baseQFilter.and(new QFilter("boid", QCP.not_in, boDelSetIds));
        }
        final Set<Long> delSetIds = attFileQueryParam.getDelSetIds();
        if (!CollectionUtils.isEmpty(delSetIds)) {
            // 档案版本不包含
            baseQFilter.and(new QFilter("id", QCP.not_in, delSetIds));
        }
        final Set<String> setFileNumber = attFileQueryParam.getSetFileNumber();
        if (!CollectionUtils.isEmpty(setFileNumber)) {
            // 人员档案编号 number
            baseQFilter.and(new QFilter("number", QCP.in, setFileNumber));
        }
        final Set<Long> employeeSetIds = attFileQueryParam.getEmployeeSetIds();
        if (!CollectionUtils.isEmpty(employeeSetIds)) {
            baseQFilter.and(new QFilter("employee", QCP.in, employeeSetIds));
        }
        // Full-text matching is added only when both a non-empty search value and the property
        // list are present. Either one alone is ignored.
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getFuzzyQueryValue()) && attFileQueryParam.getFuzzyQueryProperties() != null) {
            final QFilter ftLikeQFilter = QFilter.ftlike(attFileQueryParam.getFuzzyQueryValue(), attFileQueryParam.getFuzzyQueryProperties());
            baseQFilter.and(ftLikeQFilter);
        }
        final Date startDate = attFileQueryParam.getStartDate();
        final Date endDate = attFileQueryParam.getEndDate();
        // The start and end date condition is always appended, with null dates passed straight to
        // the history helper.
        baseQFilter.and(WTCHisServiceHelper.getAttFileDateQFilter(startDate, endDate));
        // Storing the result back on the param is what lets baseQueryParamAttFile and
        // getQueryParamQFilterAll read it afterwards.
        attFileQueryParam.setqFilter(baseQFilter);
    }

    /**
     * 获取考勤档案的权限QFilter
     * @param appId
     * @param customParams
     * @return
     */
    public static QFilter getAttFileAuthQFilter(final String appId, final Map<String, Object> customParams){
        // Starts from the non-zero id filter. A super user gets only this filter with no
        // restriction, while other users get the data rule joined onto it.
        QFilter qFilter = new QFilter("id", QCP.not_equals, 0);
        if (WtbsBusinessUtils.isSuperUser()) {
            LOG.info("getAttFileAuthQFilter isSuperUser");
            return qFilter;
        }
        // An empty appId falls back to the "wtam" app, whose metadata id is passed to the
        // permission service.
        String newAppId = StringUtils.isEmpty(appId) ? "wtam" : appId;
        IWTCDataPermissionService permissionService = WTCDataPermissionServiceImpl.getInstance();
        // Asks for the current user's data rule on wtp_attfilebase, scoped through the org field,
        // with a fixed permission item identifier and the caller's parameter map.
        QFilter authQFilter = permissionService.getDataRule(Long.valueOf(RequestContext.get().getCurrUserId()), AppMetadataCache.getAppInfo(newAppId).getId(), "wtp_attfilebase"
                ,"org", "47150e89000000ac", customParams == null ? new HashMap<>(1) : customParams);
        // Logs "null" when the permission service returns no rule.
        LOG.info("attFile.getDataRule QFilter{}", authQFilter == null ? "null" : authQFilter.toString());
        qFilter.and(authQFilter);
        return qFilter;
    }

    /**
     * 获取考勤档案查询类型对应查询字段
     * @param attFileScheduleConfig
     * @return
     */
    public static String getQueryField(AttFileScheduleConfig attFileScheduleConfig) {
        // The key decides the first column: card and mode are selected as they are, and any other
        // key is selected as its id subfield, so key x gives x.id.
        String attFileScheduleKey = attFileScheduleConfig.getKey();
        String bussinessField;
        if ("card".equals(attFileScheduleConfig.getKey()) || "mode".equals(attFileScheduleConfig.getKey())) {
            bussinessField = attFileScheduleKey;
        } else {
            bussinessField =  WTCStringUtils.joinStr(attFileScheduleKey, ".", "id");
        }
        // The same link and date columns are appended in both cases. The result always ends with
        // id, attfileid, attfileid.id, attfilevid, startdate and enddate.
        boolean timeHis = attFileScheduleConfig.isTimeHis();
        if (timeHis) {
            bussinessField = WTCStringUtils.joinStr(bussinessField, ",", "id, attfileid,attfileid.id,attfilevid, startdate, enddate");
        } else {
            bussinessField = WTCStringUtils.joinStr(bussinessField, ",", "id, attfileid,attfileid.id,attfilevid, startdate, enddate");
        }
        return bussinessField;
    }

    /**
     * 获取考勤信息的查询日期QFilter
     * @Param [startDate, endDate, isTimeHis]
     * @Return [QFilter]
     */
    public static QFilter getDateQFilter(final Date startDate, final Date endDate, boolean isTimeHis) {
        // Time-history records use the helper's own date field mapping, while other records are
        // matched explicitly on startdate and enddate.
        if (isTimeHis) {
            return WTCHisServiceHelper.getDateQFilter(startDate, endDate);
        } else {
            return WTCHisServiceHelper.getDateQFilter(startDate, endDate, "startdate", "enddate");
        }
    }

    /**
     * 根据考勤档案ids、properties 获取考勤档案基础表 调取此方法时需关注数据量大小
     *
     * @param properties
     * @param fileIds
     * @return List<DynamicObject>
     */
    public static List<DynamicObject> queryAttFileByIds(String properties, List<Object> fileIds){
        // This is a capacity hint only. The ids go through WTCBatchHandleUtils with 5000 as the
        // batch size, and properties is passed to each batch.
        int size = 16;
        if (!CollectionUtils.isEmpty(fileIds)) {
            size = fileIds.size();
        }
        final List<DynamicObject> result = Lists.newArrayListWithExpectedSize(size);
        WTCBatchHandleUtils.batchHandleCollection(result, fileIds, 5000,  properties, AttFileQueryHelper::queryAttFilesByIds);
        return result;
    }

    /**
     * 根据考勤档案ids、properties、orderBy 获取考勤档案基础表 调取此方法时需关注数据量大小
     *
     * @param properties
     * @param fileIds
     * @param orderBy
     * @return List<DynamicObject>
     */
    public static List<DynamicObject> queryAttFileByIds(String properties, List<Object> fileIds, String orderBy){
        int size = 16;
        if (!CollectionUtils.isEmpty(fileIds)) {
            size = fileIds.size();
        }
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(size);
        // Rounds up to whole chunks: 12001 ids give 12001 % 5000 = 2001 > 0, so index = 3. The
        // chunks are then [0,5000), [5000,10000) and [10000,12001).
        int index = fileIds.size() % 5000 > 0 ? fileIds.size()/5000+1 : fileIds.size()/5000;
        for (int i = 1; i <= index; i++) {
            int minIndex = 5000 * (i - 1);
            int maxIndex = Math.min(5000 * i, fileIds.size());
            // subList is a view of fileIds, so fileIds must not be changed structurally while the
            // loop runs.
            List<Object> list = fileIds.subList(minIndex, maxIndex);
            // orderBy applies inside each chunk only, and the result is the chunks joined in
            // sequence. Once there are more than 5000 ids, the ordering is not global.
            result.addAll(queryAttFilesByIdsAndOrder(list, properties, orderBy));
        }
        return result;
    }


    /**
     * An empty property list loads full objects by primary key. Otherwise only the listed columns
     * are read for the ids in the batch.
     */
    private static List<DynamicObject> queryAttFilesByIds(final List<Object> ids, final String properties) {
        if(HRStringUtils.isEmpty(properties)) {
            return Arrays.stream(helper.loadDynamicObjectArray(ids.toArray()))
                    .collect(Collectors.toList());
        } else {
            return Arrays.stream(helper.queryOriginalArray(properties, new QFilter[]{new QFilter("id", QCP.in,ids)}))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Same as queryAttFilesByIds but passes orderBy to the column query. The full-load branch does
     * not take orderBy.
     */
    private static List<DynamicObject> queryAttFilesByIdsAndOrder(final List<Object> ids, final String properties, String orderBy) {
        if(HRStringUtils.isEmpty(properties)) {
            return Arrays.stream(helper.loadDynamicObjectArray(ids.toArray()))
                    .collect(Collectors.toList());
        } else {
            return Arrays.stream(helper.queryOriginalArray(properties, new QFilter[]{new QFilter("id", QCP.in,ids)}, orderBy))
                    .collect(Collectors.toList());
        }
    }

    /**
     * 考勤档案根据查询参数获取QFilter
     *
     * @param queryParam
     * @return QFilter
     */
    public static QFilter getFileF7QFilter(AttFileQueryParam queryParam) {
        // Without a param, a default one built with true is used. Its attStatus is cleared so no
        // attendance status condition is added.
        if (queryParam == null) {
            queryParam = new AttFileQueryParam(true);
            queryParam.setAttStatus(null);
        }
        return AttFileQueryHelper.getQueryParamQFilterAll(queryParam);
    }


    /**
     * 根据考勤档案ids、档案类型查询考勤信息的过滤条件
     *
     * @param isTimeHis-是否时间历史
     * @param attFileIds-考勤档案
     * @return QFilter[]
     */
    public static QFilter[] getScheduleCommonQFilter(final boolean isTimeHis, final List<Long> attFileIds) {
        // Records point back to the file through attfileid, so this matches every record linked to
        // one of the given ids. The result is a one-element array for APIs that take QFilter[].
        QFilter attFileIdFilter = new QFilter("attfileid.id", QCP.in, attFileIds);
        return new QFilter[]{attFileIdFilter};
    }

    /**
     * 考勤属性信息过滤条件
     */
    public static QFilter getAttFileScheduleQueryQFilter(final AttFileScheduleConfig scheduleEnum, final AttFileScheduleQueryParam queryParam){
        // A filter supplied on the param is extended in place by the and calls below, so the
        // caller's object changes too.
        QFilter qFilter = queryParam.getqFilter();
        if (qFilter == null) {
            qFilter = new QFilter("id", QCP.not_equals, 0L);
        }
        long boId = queryParam.getBoId();
        if (boId != 0) {
            // boId is compared with attfileid.id, the same link column used for fileBoIdSet.
            qFilter.and(new QFilter("attfileid.id", QCP.equals, boId));
        }
        Set<Long> fileBoIdSet = queryParam.getFileBoIdSet();
        if (!CollectionUtils.isEmpty(fileBoIdSet)) {
            qFilter.and(new QFilter("attfileid.id", QCP.in, fileBoIdSet));
        }
        Set<String> fileHisStatus = queryParam.getFileHisStatus();
        if (!CollectionUtils.isEmpty(fileHisStatus)) {
            // Status is checked on the linked file version through attfilevid, not on the record
            // itself.
            qFilter.and(new QFilter("attfilevid.datastatus", QCP.in, fileHisStatus));
        }
        Date startDate = queryParam.getStartDate();
        Date endDate = queryParam.getEndDate();
        // The startdate and enddate condition from the history helper is added on every call.
        QFilter dateQFilter = WTCHisServiceHelper.getDateQFilter(startDate, endDate, "startdate", "enddate");
        qFilter.and(dateQFilter);
        return qFilter;
    }

    /**
     * 根据QFilter集合查询人员档案集合，按boid分组取bsed最大的记录
     */
    public static DataSet queryAttFileDataSet(List<QFilter> qFilters){
        // Reads only boid, bsed and id, then keeps, for each boid, the id of the row with the
        // largest bsed.
        QFilter[] qFilterArray = qFilters.toArray(new QFilter[0]);
        return QueryServiceHelper.queryDataSet(AttFileQueryHelper.class.getName(),
                        "wtp_attfilebase", "boid, bsed, id",
                        qFilterArray, null)
                        .groupBy(new String[]{"boid"}, new boolean[]{true})
                        .maxP("bsed", "id").finish();
    }

    /**
     * 查询人员档案对象按日期范围
     * @param personNumSet 员工编号
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 日期范围内的档案对象,key-员工编号
     */
    public static Map<String, List<AttFileBo>> getAttFileBoMapByPersonNumAndDateRange(Set<String> personNumSet, Date startDate, Date endDate) {
        // An empty or null number set returns a new empty mutable map without running a query.
        if (HRCollUtil.isEmpty(personNumSet)) {
            return Maps.newHashMapWithExpectedSize(1);
        }
        // Only current, usable, valid-status versions are read, matched by the employee's number.
        QFilter qFilters = new QFilter("employee.empnumber", QCP.in, personNumSet)
                .and(new QFilter("usablestatus", QCP.equals, "0"))
                .and(WTCHisServiceHelper.dataStatusValidQFilter())
                .and(WTCHisServiceHelper.isCurrentVersion(true));
        // The two bounds form an overlap test: a version is kept when it ends on or after
        // startDate and starts on or before endDate. A null bound leaves that side open. For
        // example, range 5 to 10 keeps a version spanning 8 to 20 but not one spanning 11 to 20.
        if (startDate != null) {
            qFilters.and(new QFilter("enddate", QCP.large_than_or_equals, startDate));
        }
        if (endDate != null) {
            qFilters.and(new QFilter("startdate", QCP.less_than_or_equals, endDate));
        }
        DynamicObject[] attFiles = HRBaseServiceHelper.create("wtp_attfilebase")
                .loadDynamicObjectArray(qFilters.toArray());

        // 只保留员工编号、开始日期、结束日期类型有效的档案
        Predicate<DynamicObject> filter = (attFileDy) ->( attFileDy.get("employee.empnumber") instanceof String && attFileDy.get("startdate") instanceof Date && attFileDy.get("enddate") instanceof Date);

        // Sorting before grouping makes each employee's list ascending by startdate, since
        // groupingBy with toList keeps encounter order.
        return Arrays.stream(attFiles).filter(filter)
                .sorted(Comparator.comparing(dy -> dy.getDate("startdate")))
                .collect(Collectors.groupingBy(dy -> {
                    return dy.getString("employee.empnumber");
                }, Collectors.mapping(dy -> {
                    // Each record is wrapped with its file number and dates copied out beside the
                    // full loaded object.
                    AttFileBo attFileBo = new AttFileBo();
                    attFileBo.setAttFileNumber(dy.getString("number"));
                    attFileBo.setAttFileDy(dy);
                    attFileBo.setStartDate(dy.getDate("startdate"));
                    attFileBo.setEndDate(dy.getDate("enddate"));
                    return attFileBo;
                }, Collectors.toList())));
    }

    /**
     * Serializable holder for one attendance file version, carrying its number, date range and
     * loaded object, as built by getAttFileBoMapByPersonNumAndDateRange.
     */
    public static class AttFileBo implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Copied from the record's number field.
         */
        private String attFileNumber;

        public String getAttFileNumber() {
            return attFileNumber;
        }

        public void setAttFileNumber(String attFileNumber) {
            this.attFileNumber = attFileNumber;
        }

        public DynamicObject getAttFileDy() {
            return attFileDy;
        }

        public void setAttFileDy(DynamicObject attFileDy) {
            this.attFileDy = attFileDy;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        /**
         * Full record as loaded from wtp_attfilebase, kept alongside the extracted fields.
         */
        private DynamicObject attFileDy;
        private Date startDate;
        private Date endDate;
    }
}
