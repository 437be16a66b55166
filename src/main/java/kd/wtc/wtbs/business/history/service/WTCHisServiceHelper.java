/*
 * Builds the query filters used to read historical versions of base records, looks up which
 * version covers a given day, and reads the version-change ids passed through an operation option.
 * Most filter builders share one pattern: start from a bo id filter, then AND on the valid data
 * status (0 or 1), optionally the audited-and-enabled status, and iscurrentversion false, so only
 * history rows are matched. The query methods combine such a filter with caller conditions and
 * group the rows by boid. getCurrVersionDy and getHisVersionDy then pick one version from those
 * groups by date.
 */
package kd.wtc.wtbs.business.history.service;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class WTCHisServiceHelper {

    /**
     * Private so that the class is used only through its static methods.
     */
    private WTCHisServiceHelper() {
    }

    /**
     * 获取系统时区的当日0点0分0秒0毫秒
     *
     * @return 当日0点0分0秒0毫秒
     */
    public static Date getNowDate() {
        // Midnight of today, as an instant in the system time zone from KDDateUtils, not the JVM
        // zone.
        ZonedDateTime zonedDateTime = LocalDate.now(KDDateUtils.getSysTimeZone().toZoneId()).atStartOfDay(KDDateUtils.getSysTimeZone().toZoneId());
        return Date.from(zonedDateTime.toInstant());
    }


    /**
     * @see kd.hr.hbp.common.util.HRDateTimeUtils#getSysMaxDate()
     */
    @SdkDeprecated
    public static Date getMaxEndDate() {
        // Kept only as a pass-through to HRDateTimeUtils.getSysMaxDate.
        return HRDateTimeUtils.getSysMaxDate();
    }

    /**
     * 系统时区的 1900-12-31 0点
     */
    @SdkDeprecated
    public static Date getMinEndDate() {
        LocalDate localDate = LocalDate.of(1900, 12, 31);
        // The date has no zone, so the zone applied here decides which instant 1900-12-31 00:00
        // stands for.
        return Date.from(localDate.atStartOfDay().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
    }

    /**
     * 获取历史版本对应的当前版本的实体编码（去掉末尾3个字符）
     */
    public static String getCurrentBoName(String hisName) {
        // Drops the last three characters, e.g. "abcdef" becomes "abc"; a name shorter than three
        // characters makes StringBuilder.delete throw StringIndexOutOfBoundsException.
        StringBuilder stringBuilder = new StringBuilder(hisName);
        StringBuilder currentName =
                stringBuilder.delete(stringBuilder.length() - 3, stringBuilder.length());
        return currentName.toString();
    }

    public static Set<String> getHisIgnoreKeysSet() {
        // Returns a new mutable set on each call, sized for 25 entries so callers can add their
        // own keys without resizing.
        Set<String> set = Sets.newHashSetWithExpectedSize(25);
        set.add("id");
        set.add("iscurrentversion");
        set.add("firstbsed");
        set.add("createtime");
        return set;
    }


    public static QFilter statusInQFilter(String key, String... status) {
        return new QFilter(key, "in", status);
    }

    public static QFilter statusNotInQFilter(String key, String... status) {
        return new QFilter(key, "not in", status);
    }


    /**
     * 生成一个全局唯一的ID 值，类型为 long
     *
     * @return long 型的唯一 ID
     */
    public static long genLongId() {
        return ID.genLongId();
    }

    /**
     * 是否为当前版本查询过滤
     *
     * @param isCurrentVersion 是否当前版本查询
     * @return 过滤
     */
    @SdkDeprecated
    public static QFilter isCurrentVersion(boolean isCurrentVersion) {
        return new QFilter("iscurrentversion", "=", isCurrentVersion);
    }

    /**
     * 基础档案id过滤
     *
     * @param boId 主表id
     * @return 过滤
     */
    public static QFilter boQFilter(Long boId) {
        return new QFilter("boid", "=", boId);
    }

    /**
     * 基础档案id过滤
     *
     * @param boId 主表id
     * @return 过滤
     */
    public static QFilter boQFilter(Collection<Long> boId) {
        return new QFilter("boid", "in", boId);
    }

    /**
     * 生效的版本的过滤条件
     *
     * @return 过滤
     */
    public static QFilter validQFilter() {
        // 状态：已审核且可用
        QFilter qFilter = statusValidQFilter();
        // 数据状态：0、1 为有效，且为历史数据
        qFilter.and(dataStatusValidQFilter());
        // The and() results are not reassigned, so each condition must be added to qFilter itself.
        qFilter.and(isCurrentVersion(false));
        return qFilter;
    }

    /**
     * 生效的版本的过滤条件,指定基础档案id
     *
     * @param boId 主表id
     * @return 过滤
     */
    public static QFilter validQFilterByBo(Long boId) {
        QFilter qFilter = boQFilter(boId);
        qFilter.and(dataStatusValidQFilter());
        qFilter.and(statusValidQFilter());
        qFilter.and(isCurrentVersion(false));
        return qFilter;
    }

    public static QFilter validQFilterByBo(Long boId, Date bsed, Date bsled) {
        QFilter qFilter = boQFilter(boId);
        qFilter.and(dataStatusValidQFilter());
        qFilter.and(statusValidQFilter());
        qFilter.and(isCurrentVersion(false));
        qFilter.and(getScheduleDateFileters(bsed, bsled));
        return qFilter;
    }

    /**
     * 根据日期，生效的版本的过滤条件,指定基础档案id
     *
     * @param boId 主表id
     * @param date 日期
     * @return 过滤
     */
    public static QFilter validQFilterByBo(Long boId, Date date) {
        QFilter qFilter = boQFilter(boId);
        qFilter.and(dataStatusValidQFilter());
        qFilter.and(statusValidQFilter());
        qFilter.and(isCurrentVersion(false));

        // Truncating to day start means any time on that day matches the same versions, with both
        // bounds inclusive: a version with bsed 2020-03-01 and bsled 2020-03-31 matches any time
        // on 2020-03-15.
        Date dayStartTime = WTCDateUtils.getDayStartTime(date);
        qFilter.and(new QFilter("bsed", "<=", dayStartTime));
        qFilter.and(new QFilter("bsled", ">=", dayStartTime));

        return qFilter;
    }

    private static QFilter getScheduleDateFileters(Object beginDate, Object endDate) {
        // 版本覆盖整个区间，或覆盖开始日期，或覆盖结束日期
        QFilter qFilters = new QFilter("bsed", "<=", beginDate).and(new QFilter("bsled", ">=", endDate));
        // With a range of day 5 to day 10, a version from day 3 to day 7 matches this branch
        // (covers the start) and one from day 8 to day 12 matches the next (covers the end).
        qFilters.or(new QFilter("bsed", "<=", beginDate).and(new QFilter("bsled", ">=", beginDate)));
        qFilters.or(new QFilter("bsed", "<=", endDate).and(new QFilter("bsled", ">=", endDate)));

        return qFilters;
    }

    /**
     * 生效的版本的过滤条件,指定基础档案id
     *
     * @param boId 主表id
     * @return 过滤
     */
    public static QFilter validQFilterByBo(Collection<Long> boId) {
        QFilter qFilter = boQFilter(boId);
        qFilter.and(dataStatusValidQFilter());
        qFilter.and(statusValidQFilter());
        qFilter.and(isCurrentVersion(false));
        return qFilter;
    }

    /**
     * 生效的版本的过滤条件,指定基础档案id，且跳过状态
     *
     * @param boId 主表id
     * @return 过滤
     */
    public static QFilter validQFilterByBoNoStatus(Long boId) {
        QFilter qFilter = boQFilter(boId);
        qFilter.and(dataStatusValidQFilter());
        qFilter.and(isCurrentVersion(false));
        return qFilter;
    }

    /**
     * 生效的版本的过滤条件,指定基础档案id,且跳过状态
     *
     * @param boId 主表id
     * @return 过滤
     */
    public static QFilter validQFilterByBoNoStatus(Collection<Long> boId) {
        QFilter qFilter = boQFilter(boId);
        qFilter.and(dataStatusValidQFilter());
        qFilter.and(isCurrentVersion(false));
        return qFilter;
    }

    /**
     * 数据状态：有效（0、1）
     *
     * @return 过滤
     */
    @SdkDeprecated
    public static QFilter dataStatusValidQFilter() {
        return statusInQFilter("datastatus", "0", "1");
    }

    /**
     * 状态：已审核且可用
     *
     * @return 过滤
     */
    @SdkDeprecated
    public static QFilter statusValidQFilter() {
        QFilter qFilter = new QFilter("status", "=", "C");
        return qFilter.and(new QFilter("enable", "=", "1"));
    }

    /**
     * 状态：已审核，不校验是否可用
     *
     * @return 过滤
     */
    public static QFilter statusValidWithoutEnableQFilter() {
        return new QFilter("status", "=", "C");
    }


    /**
     * 所在日期范围，任一日期为空时返回 null
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @return 过滤
     */
    @SdkDeprecated
    public static QFilter getDateQFilter(Date startDate, Date endDate) {
        return getDateQFilter(startDate, endDate, "bsed", "bsled");
    }

    /**
     * 所在日期范围，日期都为空时返回 null
     * 给考勤档案使用
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @return 过滤
     */
    public static QFilter getAttFileDateQFilter(Date startDate, Date endDate) {
        // 针对考勤档案上的 startdate 和 enddate 做特殊处理
        if (!(startDate == null || endDate == null) && startDate.compareTo(endDate) > 0) {
            // 开始日期晚于结束日期时返回 null
            return null;
        }
        // Both dates null leaves both filters null, so null is returned.
        QFilter startDateQFilter = null;
        QFilter endDateQFilter = null;
        if (startDate != null) {
            // Each bound is applied to both the record's own startdate/enddate and its version
            // bsed/bsled, so a row must overlap the range on both pairs.
            startDate = WTCDateUtils.getZeroDate(startDate);
            // enddate >= startDate and bsled >= startDate
            startDateQFilter = new QFilter("enddate", ">=", startDate);
            startDateQFilter.and(new QFilter("bsled", ">=", startDate));
        }
        if (endDate != null) {
            endDate = WTCDateUtils.getZeroDate(endDate);
            endDateQFilter = new QFilter("startdate", "<=", endDate);
            endDateQFilter.and(new QFilter("bsed", "<=", endDate));
        }
        // When only endDate is given, the end filter is returned alone.
        return startDateQFilter == null ? endDateQFilter : startDateQFilter.and(endDateQFilter);
    }

    /**
     * 所在日期范围，任一日期为空时返回 null
     *
     * @param startDate    开始时间
     * @param endDate      结束时间
     * @param startDateStr 版本开始时间字段名称
     * @param endDateStr   版本结束时间字段名称
     * @return 过滤
     */
    @SdkDeprecated
    public static QFilter getDateQFilter(Date startDate, Date endDate, String startDateStr, String endDateStr) {
        if (startDate == null || endDate == null) {
            return null;
        }

        // Both ends are truncated to midnight so a time of day on either date does not exclude
        // versions that start or end on that day.
        startDate = WTCDateUtils.getZeroDate(startDate);
        endDate = WTCDateUtils.getZeroDate(endDate);

        // startDateStr <= endDate and endDateStr >= startDate
        QFilter beginFilter = new QFilter(startDateStr, "<=", endDate);
        // This is an overlap test: a query of days 1 to 31 and a version of days 20 to 40 match
        // because 20 <= 31 and 40 >= 1.
        beginFilter.and(new QFilter(endDateStr, ">=", startDate));

        return beginFilter;
    }

    /**
     * 所在日期范围
     *
     * @param date 日期
     * @return 过滤
     */
    @SdkDeprecated
    public static QFilter getDateQFilter(Date date) {
        // The id != 0 condition gives a non-null filter to return and to AND onto, even when date
        // is null and no date condition is added.
        QFilter qFilter = new QFilter("id", "!=", 0);
        if (date == null) {
            return qFilter;
        }

        date = WTCDateUtils.getZeroDate(date);

        qFilter.and(new QFilter("bsed", "<=", date));
        qFilter.and(new QFilter("bsled", ">=", date));

        return qFilter;
    }



    /**
     * 查询历史版本数据
     *
     * @param entityNum   实体编码
     * @param boIds       基础档案id
     * @param qFilter     过滤条件
     * @param selectProps 查询字段
     * @return Map<boID, List < DynamicObject>> 历史版本数据
     */
    public static Map<Long, List<DynamicObject>> queryHisVersionDyMap(String entityNum,
            Collection<Long> boIds,
            QFilter qFilter,
            String selectProps) {
        // The NoStatus variant is used, so versions in any audit or enable status are included as
        // long as their data status is valid and they are not the current version.
        QFilter hisQFilter = validQFilterByBoNoStatus(boIds);
        if (qFilter != null) {
            hisQFilter.and(qFilter);
        }

        Map<Long, List<DynamicObject>> boIdHisVersionMap;
        if (selectProps != null) {
            // The base fields are always fetched so grouping by boid and date matching keep
            // working, e.g. selectProps "number,name" yields
            // "id,number,boid,bsed,bsled,firstbsed,name" after duplicates are removed.
            String selectField = "id,number,boid,bsed,bsled,firstbsed," + selectProps;
            //针对selectField 去重
            selectField = Arrays.stream(selectField.split(",")).distinct().collect(Collectors.joining(","));

            DynamicObjectCollection dyColl = QueryServiceHelper.query(entityNum, selectField, hisQFilter.toArray());
            boIdHisVersionMap = dyColl.stream().
                    collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        } else {
            // With no field list, full entity objects are loaded instead of a lightweight query.
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNum);
            DynamicObject[] dyArray = helper.loadDynamicObjectArray(new QFilter[]{hisQFilter});
            // Bo ids that have no matching version do not appear as keys in the returned map.
            boIdHisVersionMap = Arrays.stream(dyArray)
                    .collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        }

        return boIdHisVersionMap;
    }


    /**
     * 查询历史版本数据
     *
     * @param entityNum   实体编码
     * @param boIds       基础档案id
     * @param startDate   查询范围开始日期
     * @param endDate     查询范围结束日期
     * @param selectProps 查询字段
     * @return Map<boID, List < DynamicObject>> 历史版本数据
     */
    public static Map<Long, List<DynamicObject>> queryHisVersionDyMap(String entityNum,
            Collection<Long> boIds,
            Date startDate, Date endDate,
            String selectProps) {

        // Unlike the other overload, a null selectProps still runs a lightweight query on these
        // base fields rather than loading full objects.
        String selectField = "id,number,boid,bsed,bsled,firstbsed";

        if (selectProps != null) {
            selectField = selectField + ',' + selectProps;
            //针对selectField 去重
            selectField = Arrays.stream(selectField.split(",")).distinct().collect(Collectors.joining(","));
        }

        QFilter hisQFilter = validQFilterByBoNoStatus(boIds);
        // getDateQFilter returns null when either date is null.
        hisQFilter.and(getDateQFilter(startDate, endDate));

        DynamicObjectCollection dyColl = QueryServiceHelper.query(entityNum, selectField, hisQFilter.toArray());
        Map<Long, List<DynamicObject>> boIdHisVersionMap = dyColl.stream().
                collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        return boIdHisVersionMap;
    }

    /**
     * 在查询的历史版本中找出指定boId在指定日期的当前版本
     *
     * @param sourceDataMap 历史版本数据
     * @param boId          基础档案id
     * @param date          指定日期
     * @return 数据
     */
    public static DynamicObject getCurrVersionDy(Map<Long, List<DynamicObject>> sourceDataMap, long boId, Date date) {
        // A bo id missing from the map, or mapped to an empty list, gives null.
        List<DynamicObject> hisVersionDys = sourceDataMap.get(boId);
        if (WTCCollections.isEmpty(hisVersionDys)) {
            return null;
        }
        return getHisVersionDy(date, hisVersionDys);
    }

    /**
     * 在查询的历史版本中找出指定日期的版本
     *
     * @param date          指定日期
     * @param hisVersionDys 历史版本集合
     * @return 数据
     */
    public static DynamicObject getHisVersionDy(Date date, List<DynamicObject> hisVersionDys) {
        if (date != null) {
            // The day is truncated so the comparison is made by whole days.
            date = WTCDateUtils.getZeroDate(date);
        }
        // Returns the first version in list order whose bsed to bsled range contains the day
        // according to WTCDateUtils.betweenDay, or null when none does.
        for (DynamicObject hisVersionDy : hisVersionDys) {
            if (WTCDateUtils.betweenDay(date, hisVersionDy.getDate("bsed"),
                    hisVersionDy.getDate("bsled"))) {
                return hisVersionDy;
            }
        }
        return null;
    }


    /**
     * 获取新插入的版本pkId
     *
     * @param option 操作参数
     * @return 新插入的版本pkId
     */
    public static List<Object> getInsertVersionPkIds(OperateOption option) {
        // Each getter parses the option's JSON again, so calling both parses it twice.
        Tuple<List<Object>, List<Object>> hisChangePkIds = getHisChangePkIds(option);
        return hisChangePkIds.getKey();
    }


    /**
     * 获取更新的版本pkId
     *
     * @param option 操作参数
     * @return 更新的版本pkId
     */
    public static List<Object> getUpdateVersionPkIds(OperateOption option) {
        Tuple<List<Object>, List<Object>> hisChangePkIds = getHisChangePkIds(option);
        return hisChangePkIds.getValue();
    }

    private static Tuple<List<Object>, List<Object>> getHisChangePkIds(OperateOption option) {
        List<Object> addVersionIds = Lists.newArrayListWithCapacity(16);
        List<Object> updateVersionIds = Lists.newArrayListWithCapacity(16);
        // The variable is expected to hold a JSON object such as
        // {"addVersionIds":[1,2],"updateVersionIds":[3]}; a null option, a missing variable or an
        // empty string gives two empty lists.
        if (option != null && option.containsVariable("hisVersionChangeInfo")) {
            String hisVersionChangeInfo = option.getVariableValue("hisVersionChangeInfo");
            if (WTCStringUtils.isNotEmpty(hisVersionChangeInfo)) {
                Map versionIds = JSON.parseObject(hisVersionChangeInfo, Map.class);
                addVersionIds = (List<Object>) versionIds.get("addVersionIds");
                updateVersionIds = (List<Object>) versionIds.get("updateVersionIds");
            }
        }
        return new Tuple<>(addVersionIds, updateVersionIds);
    }
}
