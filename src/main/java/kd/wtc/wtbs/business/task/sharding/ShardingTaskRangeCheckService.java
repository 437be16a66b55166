/*
 * Estimates, per person, the date range a calculation task may actually touch, so that many
 * subtasks can share fewer queries. It loads attendance-file versions as of the request end date
 * without permission checks and groups them by employee. It derives a real range from the first
 * version's file dates and wtteinfo cutoffs. It then intersects each version's bsed–bsled span
 * with that range, merging the overlaps into one earliest-start, latest-end pair.
 */
package kd.wtc.wtbs.business.task.sharding;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 判断计算分片任务的时间范围(分片多的时候，节约查询次数时候用)
 *
 */
public class ShardingTaskRangeCheckService {

    /**
     * 计算人员的某一时间范围内的可能计算的任务单时间范围
     *
     * @param taskRequest 任务请求
     * @param boIdList    考勤档案id
     * @return 计算结果
     */
    public static Map<Long, Tuple<Date, Date>> probablyRange(WTCTaskRequest taskRequest, List<Long> boIdList) {
        // The cast throws ClassCastException for any request that is not a WTCTaskRequestStd.
        WTCTaskRequestStd taskRequestStd = (WTCTaskRequestStd) taskRequest;
        Date startDate = taskRequestStd.getStartDate();
        Date endDate = taskRequestStd.getEndDate();
        // 跟是否有权限无关，直接查询
        List<DynamicObject> attFileDyList = WTCAttFileService.queryAttFilesByAttFileBoIdsWithOutAuthCheck(boIdList, endDate);
        // 再根据人员
        Map<Long, List<DynamicObject>> personId2VersionMap = attFileDyList.stream().collect(Collectors.groupingBy(e -> e.getLong("employee.id")));
        Map<Long, Tuple<Date, Date>> personId2RangeDateMap = Maps.newHashMapWithExpectedSize(personId2VersionMap.size());
        for (Map.Entry<Long, List<DynamicObject>> personId2VersionEntry : personId2VersionMap.entrySet()) {
            Long personId = personId2VersionEntry.getKey();
            List<DynamicObject> attFileVersionList = personId2VersionEntry.getValue();
            // Only the first version in each group supplies the file start, file end and wtteinfo,
            // so the result depends on the query's ordering.
            DynamicObject dynamicObject = attFileVersionList.get(0);
            Date attFileStartDate = dynamicObject.getDate("startdate");
            Date attFileEndDate = dynamicObject.getDate("enddate");
            Object info = dynamicObject.get("wtteinfo");
            // 核算截止日期，重算日期， 锁定截止
            Date calculateTo = null;
            Date reCalDate = null;
            Date lockTo = null;
            // With no wtteinfo, the three cutoffs stay null and only the request and file dates
            // shape the range.
            if (!HRObjectUtils.isEmpty(info)) {
                // 补算日期 核算截止，锁定截止日期
                reCalDate = dynamicObject.getDate("wtteinfo.allowreaccounttime");
                lockTo = dynamicObject.getDate("wtteinfo.lockto");
                calculateTo = dynamicObject.getDate("wtteinfo.accountto");
            }
            Tuple<Date, Date> realCalRange = genRealCalRange(calculateTo, reCalDate, lockTo, startDate, endDate, attFileStartDate, attFileEndDate);
            Date realStartDate = realCalRange.getKey();
            Date realEndDate = realCalRange.getValue();

            Date probablyStartDate = null;
            Date probablyEndDate = null;
            for (DynamicObject versionDy : attFileVersionList) {
                Date attFileEffect = versionDy.getDate("bsed");
                Date attFileEnd = versionDy.getDate("bsled");
                // The inclusive overlap test needs bsed and bsled to be non-null on every version.
                if (attFileEffect.getTime() <= realEndDate.getTime() && attFileEnd.getTime() >= realStartDate.getTime()) {
                    // 有交集，取交集并合并到可能的范围
                    Date versionStartDate;
                    // Clamps the version span to the real range: the later of the two starts and
                    // the earlier of the two ends.
                    if (attFileEffect.after(realStartDate)) {
                        versionStartDate = attFileEffect;
                    } else {
                        versionStartDate = realStartDate;
                    }
                    Date versionEndDate;
                    if (attFileEnd.after(realEndDate)) {
                        versionEndDate = realEndDate;
                    } else {
                        versionEndDate = attFileEnd;
                    }
                    // Merging takes the earliest start and latest end over all overlapping
                    // versions, so gaps between versions fall inside the range.
                    probablyStartDate = WTCDateUtils.getMinDate(probablyStartDate, versionStartDate);
                    probablyEndDate = WTCDateUtils.getMaxDate(probablyEndDate, versionEndDate);
                }
            }
            // A person with no overlapping version gets a tuple of two nulls.
            personId2RangeDateMap.put(personId, new Tuple<>(probablyStartDate, probablyEndDate));
        }
        return personId2RangeDateMap;
    }

    /**
     * 获取实际的计算范围
     */
    private static Tuple<Date, Date> genRealCalRange(Date calculateTo, Date reCalDate, Date lockTo, Date startDate,
                                                     Date endDate, Date attFileStartDate, Date attFileEndDate) {
        // If neither a request start nor an accounting cutoff exists, the start stays at epoch 0
        // unless a later rule raises it.
        long realStart = 0;
        if (startDate != null) {
            realStart = startDate.getTime();
            if (calculateTo != null) {
                // The start can move earlier to the day after the accounting cutoff, to pick up
                // days not yet accounted.
                realStart = Math.min(realStart, WTCDateUtils.addDays(calculateTo, 1).getTime());
            } else if (attFileStartDate != null) {
                // With no cutoff, this minimum is then overridden by the file-start maximum below.
                // So a request start of Mar 1 and a file start of Jan 1 give Jan 1.
                realStart = Math.min(realStart, attFileStartDate.getTime());
            }
        } else {
            if (calculateTo != null) {
                realStart = WTCDateUtils.addDays(calculateTo, 1).getTime();
            }
        }
        //核算截止 <  锁定截止 重算只能重算锁定截止
        if (lockTo != null) {
            // The later rules only push the start later, and the latest of them wins. Example: a
            // request start of Mar 1, accountto Feb 20 and lockto Feb 25 give Feb 21, then Feb 26.
            realStart = Math.max(WTCDateUtils.addDays(lockTo, 1).getTime(), realStart);
        }
        //入职时间 锁定截止 重算只能重算入职是的那几天
        if (attFileStartDate != null) {
            realStart = Math.max(attFileStartDate.getTime(), realStart);
        }
        //补算定时器的开始时间
        if (reCalDate != null) {
            realStart = Math.max(reCalDate.getTime(), realStart);
        }
        Date realStartDate = new Date(realStart);
        // The end is the earlier of the file end and the request end, and both must be non-null.
        long realEnd = Math.min(attFileEndDate.getTime(), endDate.getTime());
        Date realEndDate = new Date(realEnd);
        return new Tuple<>(realStartDate, realEndDate);
    }
}
