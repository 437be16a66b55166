/*
 * Fetches administrative-organization data. Most public methods return an empty result on empty or
 * null input, then call the haos application's IHAOSBatchAdminOrgInfoQueryService through
 * WTCServiceHelper.invokeHRMPService, naming the remote method by one of the string fields. Two of
 * them hand large id lists to WTCBatchHandleUtils together with a private overload that makes one
 * remote call per chunk. Supervisor lookups instead query haos_chargeperson with
 * QueryServiceHelper and map each row to a ChargePersonDto. The only shared state is the constant
 * names.
 */
package kd.wtc.wtbs.business.org;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.org.OrgInfoParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCBatchHandleUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 组织版本支持工具类
 */
public class WTCOrgQuerySupport {
    /**
     * Callers obtain the instance from the application context through WTCAppContextHelper.getBean
     * rather than with new.
     */
    public static WTCOrgQuerySupport getInstance() {
        return WTCAppContextHelper.getBean(WTCOrgQuerySupport.class);
    }

    private static final Log LOG = LogFactory.getLog(WTCOrgQuerySupport.class);
    private static final String APP_ID = "haos";
    /**
     * These names are passed verbatim as strings to invokeHRMPService, so they must match the
     * remote service and method names exactly.
     */
    String HAOS_BATCHADMINORGINFOQUERYSERVICE = "IHAOSBatchAdminOrgInfoQueryService";
    String FUNCTION_QUERYADMINORGVERSIONBYTIMEPERIODTOMAP = "queryAdminOrgVersionByTimePeriodToMap";
    String FUNCTION_QUERYADMINORGHISBYBOIDS = "queryAdminOrgHisByBoids";
    String FUNCTION_QUERYSUBORGTOLIST = "querySubOrgToList";
    String FUNCTION_QUERYORGSTRUCTTOMAP = "queryOrgStructToMap";

    /**
     * 根据BOID列表查询时间段内的行政组织版本
     */
    public Map<Long, List<Map<String, Object>>> queryAdminOrgVersionByTimePeriodToMap(
        Date startDate, Date endDate, List<Long> boIdList) {
        // The guard keeps the JSON serialization of a possibly large id list from running when
        // debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WTBSOrgSupport.queryAdminOrgVersionByTimePeriodToMap param startDate{},endDate{},boIdList {}",
                startDate, endDate, boIdList == null ? "null" : JSON.toJSONString(boIdList));
        }
        // A missing bound or an empty list returns an immutable empty map before any remote call,
        // so callers must not write into the result.
        if (CollectionUtils.isEmpty(boIdList) || startDate == null || endDate == null) {
            return Collections.emptyMap();
        }
        // 初始化 返回值
        Map<Long, List<Map<String, Object>>> returnMap = Maps.newHashMapWithExpectedSize(16);
        // 参数
        OrgInfoParam orgInfoParam = new OrgInfoParam(startDate, endDate);
        // Passes the id list, 1800, the shared date parameter and the private overload to
        // batchHandleMap, which fills returnMap from that overload's results.
        WTCBatchHandleUtils.batchHandleMap(returnMap, boIdList, 1800, orgInfoParam,
            this::queryAdminOrgVersionByTimePeriodToMap);
        return returnMap;
    }

    /**
     * Makes one remote call for one chunk, unpacking the OrgInfoParam into start and end dates,
     * which go ahead of the id list.
     */
    private Map<Long, List<Map<String, Object>>> queryAdminOrgVersionByTimePeriodToMap(List<Long> boIdList, OrgInfoParam orgInfoParam) {
        return WTCServiceHelper.invokeHRMPService(
            APP_ID,
            HAOS_BATCHADMINORGINFOQUERYSERVICE,
            FUNCTION_QUERYADMINORGVERSIONBYTIMEPERIODTOMAP,
            orgInfoParam.getStartDate(), orgInfoParam.getEndDate(), boIdList);
    }

    /**
     * 根据行政组织boid列表查询行政组织历史
     *
     * @param boIdList 行政组织boid列表
     * @return 行政组织历史数据
     */
    public DynamicObject[] queryAdminOrgHisByBoids(List<Long> boIdList) {
        // An empty or null list yields a zero-length DynamicObject array, never null.
        if (CollectionUtils.isEmpty(boIdList)) {
            return Collections.emptyList().toArray(new DynamicObject[0]);
        }
        return WTCServiceHelper.invokeHRMPService(
            APP_ID,
            HAOS_BATCHADMINORGINFOQUERYSERVICE,
            FUNCTION_QUERYADMINORGHISBYBOIDS,
            boIdList);
    }

    /**
     * 根据查询组织id集合与日期，批量查询组织范围内所有子组织
     *
     * @param orgIdList 组织id集合
     * @param date 查询日期
     * @return 子组织列表
     */
    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIdList, Date date) {
        if (CollectionUtils.isEmpty(orgIdList) || date == null) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> returnList = new ArrayList<>(16);
        // The Tuple packs the date with a null second element so both fit one parameter slot; the
        // null is forwarded unchanged as the remote method's third argument.
        Tuple<Date, Integer> param = new Tuple<>(date, null);
        WTCBatchHandleUtils.batchHandleCollection(returnList, orgIdList, 1800, param, this::batchQuerySubOrg);
        return returnList;
    }

    private List<Map<String, Object>> batchQuerySubOrg(List<Long> orgIdList, Tuple<Date, Integer> param) {
        return WTCServiceHelper.invokeHRMPService(
                APP_ID,
                HAOS_BATCHADMINORGINFOQUERYSERVICE,
                FUNCTION_QUERYSUBORGTOLIST,
                orgIdList, param.getKey(), param.getValue());
    }

    /**
     * 查询行政组织的组织结构信息
     *
     * @param orgIdList 行政组织ID列表
     * @param date 查询日期
     * @param needLongInfo 是否需要长信息
     * @return 组织结构信息
     */
    public Map<String, Map<String, Object>> adminOrgStructQuery(List<Long> orgIdList, Date date, boolean needLongInfo) {
        // Only the list size is logged. Calling size means orgIdList must not be null, and this
        // method has neither an empty-list guard nor batching.
        LOG.info("adminOrgStructQuery.query.param orgIdList={},date={},needLongInfo={}", orgIdList.size(), date, needLongInfo);
        return WTCServiceHelper.invokeHRMPService(
                APP_ID,
                HAOS_BATCHADMINORGINFOQUERYSERVICE,
                FUNCTION_QUERYORGSTRUCTTOMAP,
                orgIdList, date, needLongInfo);
    }

    /**
     * 查询人员的主管信息
     *
     * @param employeeBoIds 人员boId列表
     * @param queryDate 查询日期，为空时取当天
     * @return key:是人员的主键值，value: 这个人多个主管信息
     */
    public Map<Long, List<ChargePersonDto>> getAdminOrgOfMainCharge(Set<Long> employeeBoIds, Date queryDate) {
        if (WTCCollections.isEmpty(employeeBoIds)) {
            return Collections.emptyMap();
        }
        //如果不传值，默认查询当天
        if (queryDate == null) {
            // A missing date defaults to the start of the current day.
            queryDate = WTCDateUtils.getDayStart(new Date());
        }
        // createChargePersonDto reads exactly these four keys, so a change to this list needs a
        // matching change there.
        String selectField = "adminorg.id,effdt,leffdt,empposorgrel.employee.id";
        DynamicObjectCollection collection = queryEffMainChargeByEmployeeId(selectField, employeeBoIds, queryDate);
        if (WTCCollections.isEmpty(collection)) {
            return Collections.emptyMap();
        }
        // groupingBy keeps every row, so an employee with two supervisor records gets a
        // two-element list, and an employee with none is absent from the map.
        return collection.stream().map(this::createChargePersonDto).collect(Collectors.groupingBy(ChargePersonDto::getEmployeeBoId));
    }

    /**
     * 构建主管数据传输对象Dto
     *
     * @param dynamicObject 查询结果
     * @return 返回对象Dto
     */
    private ChargePersonDto createChargePersonDto(DynamicObject dynamicObject) {
        ChargePersonDto chargePersonDto = new ChargePersonDto();
        chargePersonDto.setAdminOrgBoId(dynamicObject.getLong("adminorg.id"));
        chargePersonDto.setEffectDate(dynamicObject.getDate("effdt"));
        chargePersonDto.setExpirationDate(dynamicObject.getDate("leffdt"));
        chargePersonDto.setEmployeeBoId(dynamicObject.getLong("empposorgrel.employee.id"));
        return chargePersonDto;
    }

    /**
     * 这个是用来查询员工的主管信息
     *
     * @param selectField 查询的字段
     * @param employeeIds 查询员工ID
     * @param queryDate 查询日期
     * @return 多个返回值
     */
    private DynamicObjectCollection queryEffMainChargeByEmployeeId(String selectField, Set<Long> employeeIds, Date queryDate) {
        // Both date bounds are inclusive, so a record whose leffdt equals queryDate still matches.
        // Only datastatus "1" or "2" is kept and isagencycharge "1" is excluded. The and calls
        // change filter in place, so their results are not reassigned.
        QFilter filter = new QFilter("empposorgrel.employee", "in", employeeIds);
        filter.and(new QFilter("effdt", "<=", queryDate));
        filter.and(new QFilter("leffdt", ">=", queryDate));
        filter.and(new QFilter("datastatus", "in", new String[]{"1", "2"}));
        filter.and(new QFilter("isagencycharge", "!=", "1"));
        return QueryServiceHelper.query("haos_chargeperson", selectField, new QFilter[]{filter});
    }
}
