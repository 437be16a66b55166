/*
 * Builds duty shift results for evaluation by loading roster rows, handing them to
 * WTCRosterService to group into DutyShift lists keyed by a Long id, and wrapping that map in a
 * DutyShiftQueryResponse. The employee-based path first finds current attendance files and keeps
 * only roster rows whose date lies inside the matching file's start and end dates. The
 * attendance-file-BO paths trust the roster query range and instead drop entries whose shift id is
 * 0 after grouping. The repair-and-advance methods return null on null or empty input and
 * otherwise delegate to WTCRosterService.
 */
package kd.wtc.wtbs.business.web.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.shift.DutyShiftQueryResponse;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.roster.model.RosterQuery;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * Holds only static helpers and has no instance state, so it is never instantiated.
 */
public abstract class EvaluationServiceHelper {
    private static final Log LOG = LogFactory.getLog(EvaluationServiceHelper.class);

    public static DutyShiftResponse getDutyShifts(List<Long> employeeIds, Date startDate, Date endDate){
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setEmployeeSetIds(Sets.newHashSet(employeeIds));
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        // Only files with usable status "0" are read, and only boid, id, employee, startdate and
        // enddate are loaded, which is all the filtering loop below needs.
        attFileQueryParam.setUsableStatus(Sets.newHashSet(new String[]{"0"}));
        attFileQueryParam.setProperties("boid,id,employee,startdate,enddate");
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // Keyed by boid; if two rows share a boid, the merge function keeps the later one, so its
        // start and end dates are the ones used to filter rosters.
        Map<Long, DynamicObject> fileBoDyMap = attFileDys.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(), (old, newOne) -> newOne));
        RosterQuery query = new RosterQuery();
        query.setSelectFields("id,boid,employee.id employee,ischange,workschedule,rosterdate,rostersource,islock,plancomplete,rostertype,datetype,holiday,shift.id shift, dateproperty, orgindatetype, orgindateproperty,attfilebase,createtime,modifytime");
        // When no attendance file is found, this set is empty and the roster query gets no file BO
        // ids.
        query.setAttFileBoIds(new HashSet<>(fileBoDyMap.keySet()));
        query.setStartDate(startDate);
        query.setEndDate(endDate);
        DynamicObject[] rosterDataArr = WTCRosterService.getPersonRosterDys(query);
        // 此处判断当天的排班是否在人员的考勤档案期间,过滤无效的排班数据
        List<DynamicObject> rosterDataArrList = new ArrayList<>(rosterDataArr.length);
        for (DynamicObject rosterDy : rosterDataArr) {
            Date rosterdate = rosterDy.getDate("rosterdate");
            // The roster row's attfilebase id is looked up against the boid keys built above; a
            // row whose file was not returned by the query is dropped.
            long attfilebaseId = WTCDynamicObjectUtils.getBaseDataId(rosterDy, "attfilebase");
            DynamicObject fileBoDy = fileBoDyMap.get(attfilebaseId);
            // A row is kept only with a non-null date, a known file and a date inside that file's
            // range; for example, a file covering 1 Jan to 31 Mar drops a roster dated 15 Apr.
            if(rosterdate != null && fileBoDy != null &&
                    WTCDateUtils.betweenDate(rosterdate, fileBoDy.getDate("startdate"), fileBoDy.getDate("enddate"))){
                rosterDataArrList.add(rosterDy);
            }
        }

        // Only the filtered rows are passed, together with the caller's original employee ids and
        // date range.
        Map<Long, List<DutyShift>> dutyShiftMap = WTCRosterService.getShiftDutyMap(
                employeeIds,
                startDate,
                endDate,
                rosterDataArrList.toArray(new DynamicObject[0])
        );
        return new DutyShiftQueryResponse(dutyShiftMap);
    }

    public static DutyShiftResponse getDutyShiftsByAttFileBoId(Collection<Long> attFileBaseBoIds, Date startDate, Date endDate){
        LOG.debug("EvaluationServiceHelper.getDutyShiftsByAttFileBoId, startDate: {}, endDate: {}", startDate, endDate);
        // The fourth argument, a date list, is null here, so the whole start-to-end range is read.
        DynamicObject[] rosterDataArr = WTCRosterService.getPersonRosterDys(RosterQuery.of("id,boid,employee.id employee,ischange,workschedule,rosterdate,rostersource,islock,plancomplete,rostertype,datetype,holiday,shift.id shift, dateproperty, orgindatetype, orgindateproperty,attfilebase,createtime,modifytime", attFileBaseBoIds, startDate, endDate, null, null));

        Map<Long, List<DutyShift>> dutyShiftMap = WTCRosterService.getShiftDutyMapByAttFileBaseBoId(
                attFileBaseBoIds,
                startDate,
                endDate,
                rosterDataArr
        );
        // Entries with shift id 0 are removed in place, so the lists inside the returned map must
        // be mutable; the employee-based method above does not do this.
        for(List<DutyShift> dutyShifts : dutyShiftMap.values()){
            dutyShifts.removeIf(dutyShift -> dutyShift.getShiftId() == 0L);
        }
        // Logs the raw roster row count, not the number of entries left after removal.
        LOG.debug("EvaluationServiceHelper.rosterdata, rosterDataArr.length: {}", rosterDataArr.length);
        return new DutyShiftQueryResponse(dutyShiftMap);
    }

    /**
     * 获取排班补休起效后增加的虚拟结余（补休排班开始日期结束日期 一致的情况）
     * @param repairAndAdvanceSet 补休排班信息
     * @return 补休记录内容 key为排班信息所在行，数字为天数 int
     */
    @SdkDeprecated
    public static Map<RosterRepairAndAdvance, Integer> getWorkDaysBetween2Date(Set<RosterRepairAndAdvance> repairAndAdvanceSet){
        if(LOG.isDebugEnabled()){
            LOG.debug("EvaluationServiceHelper.getWorkDaysBetweenTwoDate ...start  repairAndAdvanceList={}", repairAndAdvanceSet);
        }
        // Null or empty input yields null rather than an empty map, so callers must check for
        // null.
        if(CollectionUtils.isEmpty(repairAndAdvanceSet)){
            return null;
        }
        return WTCRosterService.calWorkDaysBetweenTwoDate(repairAndAdvanceSet);
    }

    /**
     * 获取排班补休起效后增加的虚拟结余
     * @param repairAndAdvanceSet 补休排班信息
     * @return 补休排班信息集合，入参为空时返回null
     */
    public static Set<RosterRepairAndAdvance> getWorkDays(Set<RosterRepairAndAdvance> repairAndAdvanceSet){
        LOG.debug("EvaluationServiceHelper.getWorkDays ...start ");
        if(CollectionUtils.isEmpty(repairAndAdvanceSet)){
            return null;
        }
        return WTCRosterService.getWorkDays(repairAndAdvanceSet);
    }

    /**
     * 根据人员的考勤档案BO id，日期区间计算人员的排班数据。若dateList不为空，则按dateList筛选排班数据
     * @return 人员排班数据
     */
    public static DutyShiftResponse getDutyShiftByAttFileBoIdWithDateList(List<Long> attFileBaseBoIds, Date startDate, Date endDate, List<Date> dateList){
        LOG.debug("EvaluationServiceHelper.getDutyShiftsByAttFileBoId, startDate: {}, endDate: {}, dateList:{}", startDate, endDate, dateList);
        // A null or empty date list gives exactly the result of getDutyShiftsByAttFileBoId.
        if (CollectionUtils.isEmpty(dateList)){
            return getDutyShiftsByAttFileBoId(attFileBaseBoIds, startDate, endDate);
        }
        // The date list narrows which roster rows are read, but the grouping call below still
        // receives the full start and end dates.
        DynamicObject[] rosterDataArr = WTCRosterService.getPersonRosterDys(RosterQuery.of("id,boid,employee.id employee,ischange,workschedule,rosterdate,rostersource,islock,plancomplete,rostertype,datetype,holiday,shift.id shift, dateproperty, orgindatetype, orgindateproperty,attfilebase,createtime,modifytime", attFileBaseBoIds, startDate, endDate, dateList, null));

        Map<Long, List<DutyShift>> dutyShiftMap = WTCRosterService.getShiftDutyMapByAttFileBaseBoId(
                attFileBaseBoIds,
                startDate,
                endDate,
                rosterDataArr
        );
        // Same in-place removal of shift id 0 entries as in getDutyShiftsByAttFileBoId.
        for(List<DutyShift> dutyShifts : dutyShiftMap.values()){
            dutyShifts.removeIf(dutyShift -> dutyShift.getShiftId() == 0L);
        }
        LOG.debug("EvaluationServiceHelper.rosterdata, rosterDataArr.length: {}", rosterDataArr.length);
        return new DutyShiftQueryResponse(dutyShiftMap);

    }
}
