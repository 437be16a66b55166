/*
 * Helpers for dated version records held as DynamicObjects with startdate and enddate fields, plus
 * factories for the two timeline types. A static method picks the version in force today or,
 * failing that, the one with the latest start. Instance methods, reached through a singleton taken
 * from the application context, find the version covering a date and save records through the HR
 * timeline service, after splitting them into new and existing records.
 */
package kd.wtc.wtbs.business.timeline;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.timeline.api.TimelineResultInfo;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Description: wtc 关于时间轴的辅助类
 *
 */
public class WTCTimeLineService {

    private static final Log LOG = LogFactory.getLog(WTCTimeLineService.class);
	/**
	 * The bean is fetched once, when the class loads. getInstance returns it.
	 */
	private static final WTCTimeLineService INS = WTCAppContextHelper.getBean(WTCTimeLineService.class);

    /**
     * 查询当前生效的版本信息，优先查当前生效,次查日期最大
     * @param dynamicObjects 从vo中获取对应的属性
     * @return 当前生效的版本信息
     */
    public static DynamicObject getLastDynamicObject(List<DynamicObject> dynamicObjects) {
        if (WTCCollections.isEmpty(dynamicObjects)) {
            return null;
        }
        Date nowDate = WTCDateUtils.getZeroDate(new Date());
        // The candidate starts as element 0, so a list with no match and no dates still returns
        // the first record. The loop returns the first record whose range contains today.
        // Otherwise it keeps the record with the latest startdate, and the earlier record wins a
        // tie. For example, records starting 1 Jan and 1 Mar, neither covering today, return the 1
        // Mar record.
        DynamicObject maxStartDateDy = dynamicObjects.get(0);
        for (DynamicObject dynamicObject : dynamicObjects) {
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("enddate");
            if (startDate != null && endDate != null && WTCDateUtils.betweenDay(nowDate, startDate, endDate)) {
                return dynamicObject;
            }
            Date maxStartDate = maxStartDateDy.getDate("startdate");
            // A record with a null startdate never replaces the candidate. If the first record has
            // no startdate, no later record can replace it.
            if (startDate != null && maxStartDate != null && maxStartDate.before(startDate)) {
                maxStartDateDy = dynamicObject;
            }
        }
        return maxStartDateDy;
    }

    public static WTCTimeLineService getInstance() {
        return INS;
    }
    /**
     * 该方法是人力云保存方法的封装，在人力云上保存的时候要先判断（结构化）数据是新增还是编辑
     * 新增：调用人力云方法createTimespans保存
     * 编辑：调用人力云方法updateTimespans保存
     *
     * @param entityNumber
     * @param dyObjs
     * @return 当保存新增和修改都成功则返回true
     */
    public boolean saveTimeSegment(String entityNumber,DynamicObject[] dyObjs){
        // Null or empty input returns false rather than true.
        if (dyObjs == null || dyObjs.length == 0){
            return false;
        }
        boolean isSuccess = true;
        //仅仅是走新增的list
        List<DynamicObject> newDataList = Arrays.stream(dyObjs)
                .filter(data -> !data.getDataEntityState().getFromDatabase())
                .collect(Collectors.toList());
        //仅仅是走修改的list
        List<DynamicObject> modifyDataList = Arrays.stream(dyObjs)
                .filter(data -> data.getDataEntityState().getFromDatabase())
                .collect(Collectors.toList());
        //修改
        if (WTCCollections.isNotEmpty(modifyDataList)) {
            // Records loaded from the database are updated and the others are created. Updates run
            // first, and a failed update does not stop the create call.
            HrApiResponse<TimelineResultInfo> updateResponse = TimelineServiceHelper.updateTimespans(entityNumber, modifyDataList.toArray(new DynamicObject[0]));
            if (!updateResponse.isSuccess()) {
                LOG.warn("saveTimeSegment.modifyDataList.warn："+updateResponse.getErrorMessage());
            }
            // &= keeps false once any call fails, so the result is true only if every call made
            // succeeded.
            isSuccess &= updateResponse.isSuccess();
        }
        //新增
        if (WTCCollections.isNotEmpty(newDataList)) {
            HrApiResponse<TimelineResultInfo> addResponse = TimelineServiceHelper.createTimespans(entityNumber, newDataList.toArray(new DynamicObject[0]));
            if (!addResponse.isSuccess()) {
                LOG.warn("saveTimeSegment.newDataList.warn："+addResponse.getErrorMessage());
            }
            isSuccess &= addResponse.isSuccess();
        }
        return isSuccess;
    }


    /**
     * 得到日期下的有效版本信息
     * versionDys 记录首尾相接，不会有两条
     * @param date          日期
     * @param versionDys    从人力云查出 事件 排班依据
     * @return  符合有效日期内数据
     */
    public DynamicObject getVersionDy(Date date, List<DynamicObject> versionDys) {
        // Returns the first record whose range contains the date. It returns null when no record
        // covers the date or when the list is null or empty.
        if (versionDys == null || versionDys.isEmpty()) {
            return null;
        }
        for (DynamicObject hisVersionDy : versionDys) {
            if (WTCDateUtils.betweenDay(date, hisVersionDy.getDate("startdate"), hisVersionDy.getDate("enddate"))) {
                return hisVersionDy;
            }
        }
        return null;
    }


    /**
     * 获取时间轴-无间断，无重叠
     *
     */
    public static <T extends AbstractTimeLineInfo> TimeLineNonOverlap<T> buildTimeLineNonOverlap(List<T> timelineInfos) {
        // The list is sorted in place and validated here, so an overlap or a gap throws
        // IllegalStateException from this call.
        return new TimeLineNonOverlap<>(timelineInfos);
    }

    /**
     * 获取时间轴-可间断，无重叠
     *
     */
    public static <T extends AbstractTimeLineInfo> TimeLineInterruptNonOverlap<T> buildTimeLineInterruptNonOverlap(List<T> timelineInfos) {
        // Sorts and validates the same way, but gaps between versions are allowed.
        return new TimeLineInterruptNonOverlap<>(timelineInfos);
    }


}
