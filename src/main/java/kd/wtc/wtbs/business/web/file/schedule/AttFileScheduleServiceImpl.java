/*
 * Fetches shift-schedule records linked to attendance files and groups them by file id or by file
 * version id. The schedule kind, an AttFileScheduleConfig, supplies the entity page and a
 * time-history flag, and AttFileQueryHelper builds the filters and field lists from it. The
 * plan-list overload looks up each plan's config and calls the id-collection overload through the
 * shared singleton. The param-based overload and the by-list query read the same rows.
 * queryAttFileScheduleGroupByFileVersion then matches already-fetched schedules to file versions
 * by date overlap.
 */
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 工作计划和考勤档案关联的班次，统一查询
 */
@SdkDeprecated
public class AttFileScheduleServiceImpl implements IAttFileScheduleSrevice {

    /**
     * Holder class for the singleton: the JVM creates the instance when getInstance first touches
     * this class, so no locking is needed.
     */
    private static class SingletonInstance {
        private static final AttFileScheduleServiceImpl singleton = new AttFileScheduleServiceImpl();
    }

    public static AttFileScheduleServiceImpl getInstance() {
        return SingletonInstance.singleton;
    }

    /**
     * 按工作计划逐个查询考勤档案关联的全部数据
     */
    @Override
    @SdkDeprecated
    public Map<String, Map<Long, List<DynamicObject>>> queryAttFileSchedule(List<String> planList, List<Long> attFileIds) {
        // 结果（key：工作计划, value - {key：考勤档案id, value-关联的数据集合}）
        Map<String, Map<Long, List<DynamicObject>>> scheduleMap = Maps.newLinkedHashMapWithExpectedSize(planList.size());
        // Keys are lower-cased so plan names match regardless of case; if two configs share a
        // lower-cased key, the later one in values() order wins.
        Map<String, AttFileScheduleConfig> keyAndConfigMap = Arrays.stream(AttFileScheduleConfig.values()).collect(Collectors.toMap(item -> item.getKey().toLowerCase(), item -> item, (o1, o2) -> o2));
        for (String planKey : planList) {
            // Plans with no matching config are skipped and get no entry in the result, so the
            // result can have fewer keys than planList.
            AttFileScheduleConfig attFileScheduleConfig = keyAndConfigMap.get(planKey.toLowerCase());
            if (attFileScheduleConfig == null) {
                continue;
            }
            // Always uses the field-query path (isLoad false), so each plan's map is keyed by the
            // flat attfileid column, and plans keep the order of planList.
            Map<Long, List<DynamicObject>> attFileScheduleMap = getInstance().queryAttFileSchedule(attFileIds, attFileScheduleConfig,false);
            scheduleMap.put(planKey,attFileScheduleMap);
        }
        return scheduleMap;
    }

    /**
     * 查询存在时间段的班次数据
     */
    @Override
    @SdkDeprecated
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(Collection<Long> fileBoIds, AttFileScheduleConfig scheduleSign,
                                                               boolean isLoad) {
        // Copies the ids into a list because the filter helper takes a List while callers may pass
        // any Collection.
        List<Long> longs = new ArrayList<>(fileBoIds);
        QFilter[] qFilters;
        // 班次数据是否拆分按时间段
        if (scheduleSign.isTimeHis()) {
            qFilters = AttFileQueryHelper.getScheduleCommonQFilter(true, longs);
        } else {
            qFilters = AttFileQueryHelper.getScheduleCommonQFilter(false, longs);
        }

        // The config's page number selects which schedule entity this helper reads.
        HRBaseServiceHelper scheduleHelper = new HRBaseServiceHelper(scheduleSign.getPageNumber());
        if (isLoad) {
            // Fully loaded objects expose the file as a reference, so the grouping key is read
            // through attfileid.id.
            return Arrays.stream(scheduleHelper.loadDynamicObjectArray(qFilters))
                    .collect(Collectors.groupingBy(dy -> dy.getLong("attfileid.id")));
        } else {
            String queryField = AttFileQueryHelper.getQueryField(scheduleSign);
            // Rows queried by field list are grouped by the attfileid column instead, so the field
            // list from getQueryField must contain it.
            return Arrays.stream(scheduleHelper.queryOriginalArray(queryField, qFilters))
                    .collect(Collectors.groupingBy(dy -> dy.getLong("attfileid")));
        }
    }

    /**
     * 查询存在时间段的班次数据，并按考勤档案id分组
     * @param scheduleEnum 班次枚举
     * @param queryParam 班次数据查询过滤条件
     * @return 班次返回和考勤档案关联的映射
     */
    @Override
    @SdkDeprecated
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleConfig scheduleEnum,
                                                               AttFileScheduleQueryParam queryParam) {
        // 班次查询
        List<DynamicObject> schList = queryAttFileScheduleByList(scheduleEnum, queryParam);
        // Rows are grouped by attfileid.id, which queryAttFileScheduleByList makes sure is among
        // the selected fields.
        return schList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("attfileid.id")));
    }

    @Override
    public List<DynamicObject> queryAttFileScheduleByList(AttFileScheduleConfig scheduleEnum,
                                                          AttFileScheduleQueryParam queryParam) {
        // A null schedule kind or a null param gives an empty, immutable list instead of running a
        // query.
        if (null == scheduleEnum || queryParam == null) {
            return Collections.emptyList();
        }
        QFilter attFileScheduleQueryQFilter = AttFileQueryHelper.getAttFileScheduleQueryQFilter(scheduleEnum, queryParam);
        HRBaseServiceHelper scheduleHelper = new HRBaseServiceHelper(scheduleEnum.getPageNumber());
        // 需要执行加载
        if (queryParam.getLoad() != null && queryParam.getLoad()) {
            // A null load flag counts as false, so only an explicit true loads whole objects.
            return Arrays.asList(scheduleHelper.loadDynamicObjectArray(new QFilter[]{attFileScheduleQueryQFilter}));
        }
        // 按指定字段查询，字段中需包含考勤档案id
        String queryField = null;
        if (HRStringUtils.isNotEmpty(queryParam.getProperties())) {
            queryField = queryParam.getProperties();
            // Adds the file id field when the caller left it out, so callers that group on it
            // still work; for example "startdate,enddate" becomes
            // "startdate,enddate,attfileid.id". The check is a plain substring test.
            queryField = queryField.contains("attfileid.id") ? queryField : queryField + ",attfileid.id";
        } else {
            queryField = AttFileQueryHelper.getQueryField(scheduleEnum);
        }
        return Arrays.asList(scheduleHelper.queryOriginalArray(queryField, new QFilter[]{attFileScheduleQueryQFilter}));

    }

    @Override
    public Map<Long, List<DynamicObject>> queryAttFileScheduleGroupByFileVersion(AttFileScheduleConfig scheduleEnum, List<DynamicObject> fileVersionDyList, List<DynamicObject> schList) {
        // Any empty input or a missing schedule kind yields an empty, immutable map.
        if (CollectionUtils.isEmpty(fileVersionDyList) || CollectionUtils.isEmpty(schList) || null == scheduleEnum) {
            return Collections.emptyMap();
        }
        Map<Long, List<DynamicObject>> scheduleListMap = schList.stream()
                .collect(Collectors.groupingBy(dy -> dy.getLong("attfileid.id")));
        boolean timeHis = scheduleEnum.isTimeHis();
        Map<Long, List<DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(fileVersionDyList.size());
        // Versions are grouped by boid, and each group looks up its schedules by that same value,
        // read from the schedules' attfileid.id.
        Map<Long, List<DynamicObject>> fileMap = fileVersionDyList.stream().collect(Collectors.groupingBy(d -> d.getLong("boid")));
        for (Map.Entry<Long, List<DynamicObject>> entries : fileMap.entrySet()) {
            Long fileBoId = entries.getKey();
            // 考勤档案boId对应的班次信息
            List<DynamicObject> schDyList = scheduleListMap.get(fileBoId);
            if (CollectionUtils.isEmpty(schDyList)) {
                continue;
            }
            for (DynamicObject fileVersion : entries.getValue()) {
                // 筛选出符合时间范围的班次数据（生效日期和失效日期）
                Date dateStart = fileVersion.getDate("bsed");
                Date dateEnd = fileVersion.getDate("bsled");
                Date end = fileVersion.getDate("enddate");
                long fileVersionId = fileVersion.getLong("id");
                // The version's end is capped at its enddate, so the window runs from bsed to the
                // earlier of bsled and enddate.
                if (dateEnd.compareTo(end) > 0) {
                    dateEnd = end;
                }
                for (DynamicObject schDy : schDyList) {
                    Date schStartDate = getSchDate(schDy, timeHis, true);
                    Date schEndDate = getSchDate(schDy, timeHis, false);
                    // Inclusive overlap test: a version covering days 1 to 10 takes a schedule
                    // running days 10 to 15, but not one starting on day 11. A schedule can land
                    // under several versions of the same file.
                    if (schStartDate.compareTo(dateEnd) <= 0 && schEndDate.compareTo(dateStart) >= 0) {
                        List<DynamicObject> schResultList = resultMap.get(fileVersionId);
                        if (schResultList == null) {
                            // size大小并不准确
                            schResultList = Lists.newArrayListWithExpectedSize(schDyList.size());
                            schResultList.add(schDy);
                            resultMap.put(fileVersionId, schResultList);
                        } else {
                            schResultList.add(schDy);
                        }
                    }
                }
            }

        }

        return resultMap;
    }

    /**
     * Rejects a null row at once; the date field read from it is chosen by getDateStr.
     */
    private Date getSchDate(DynamicObject schDy, boolean timeHis, boolean startDate) {
        if (schDy == null) {
            throw new IllegalArgumentException("param can not be null");
        }
        return schDy.getDate(getDateStr(timeHis, startDate));
    }

    /**
     * Returns startdate for the start of a schedule and enddate for its end.
     */
    private String getDateStr(boolean timeHis, boolean startDate) {
        if (startDate) {
            return "startdate";
        }
        return "enddate";
    }
}
