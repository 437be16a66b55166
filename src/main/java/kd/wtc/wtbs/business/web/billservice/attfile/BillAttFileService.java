/*
 * Checks attendance bills against an employee's attendance files, job details and attendance
 * periods. getAllAttFileVersion loads file versions grouped by file master id, and
 * getJobDetailByAttFile intersects each version with its job detail. convertJobDetailToTimeLine,
 * inJobDetailInfo and missJobDetail then turn those intersections into timelines, containment
 * tests and uncovered ranges. For periods, getPerAttPeriods fetches one PeriodBillCheckResult in
 * chunks of persons. checkBillPeriod uses that result to find dates with no period and to count
 * how many periods each date lies before or after today's period, against the make-up and advance
 * limits. Every period check compares against LocalDate.now(), and the shared optimizationTimeLine
 * helper sorts and merges the date ranges each path produces.
 */
package kd.wtc.wtbs.business.web.billservice.attfile;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.person.WTCAssignmentQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attperiod.AttPeriodCommonService;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.billservice.BillAttFileAndJobDetail;
import kd.wtc.wtbs.common.model.billservice.BillAttFileVersionPlanInfo;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoQuery;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.model.period.PeriodEntryBaseModel;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.Tuples.Tuple2;
import kd.wtc.wtbs.common.util.Tuples.Tuple3;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 单据档案服务
 */
@SdkDeprecated
public class BillAttFileService {
    /**
     * Logger used by the instance methods and by getBillPeriodKeyInfoLog, which checks this
     * logger's debug flag before dumping full JSON.
     */
    private static final Log LOG = LogFactory.getLog(BillPlanService.class);
    /**
     * Resolved once from the application context when the class initialises; getInstance hands out
     * this bean.
     */
    private static final BillAttFileService INS = WTCAppContextHelper.getBean(BillAttFileService.class);
    /**
     * Columns requested for each job detail, joined with commas; getJobDetailByAttFile reads
     * startdate, enddate and isdeleted from the returned objects.
     */
    private static final String JOB_DETAIL_PROPERTIES = WTCStringUtils.joinOnComma(
            new String[]{"id", "employee", "startdate", "enddate", "isdeleted"});

    public static BillAttFileService getInstance() {
        return INS;
    }

    /**
     * 1.获取一个档案版本对应多个任职经历
     *
     * @param allAttFileVersionDyList DB查出来的 所有人的档案版本数据
     * @return key：档案主数据id，value：档案版本与任职经历信息 {@see BillAttFileAndJobDetail}
     */
    public Map<Long, List<BillAttFileAndJobDetail>> getJobDetailByAttFile(List<DynamicObject> allAttFileVersionDyList) {
        // Null or empty input yields an immutable empty map, so callers must not add to the result
        // in that case.
        if (WTCCollections.isEmpty(allAttFileVersionDyList)) {
            return Collections.emptyMap();
        }
        // Null versions are dropped before grouping, because the boid lookup in the grouping
        // lambda would otherwise throw on them; if only nulls were passed the method ends here.
        allAttFileVersionDyList = allAttFileVersionDyList.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (WTCCollections.isEmpty(allAttFileVersionDyList)) {
            return Collections.emptyMap();
        }
        //档案主数据id -> [档案版本...]
        Map<Long, List<DynamicObject>> boIdAndAttFileDys = allAttFileVersionDyList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        //过滤掉无效的档案版本
        Map<Long, List<DynamicObject>> boIdAndAttFileDysAfterFilter = Maps.newHashMapWithExpectedSize(boIdAndAttFileDys.size());
        // effectAttFileDyList cuts each master's versions down to those starting on or before the
        // first version's enddate, so a master can end up with an empty list here.
        for (Map.Entry<Long, List<DynamicObject>> boIdAndAttFile : boIdAndAttFileDys.entrySet()) {
            boIdAndAttFileDysAfterFilter.put(boIdAndAttFile.getKey(), effectAttFileDyList(boIdAndAttFile.getValue()));
        }
        //查询出所有任职经历id
        Set<Long> jobDetailIds = allAttFileVersionDyList.stream().map(dynamicObject -> WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "empposorgrel")).collect(Collectors.toSet());
        // One batch query loads every job detail, keyed by id, with only JOB_DETAIL_PROPERTIES
        // filled. The ids come from all versions, including those filtered out above.
        Map<Long, DynamicObject> idAndJobDetailDyMap = WTCAssignmentQuerySupport.queryJobDetailsMapByIds(jobDetailIds, JOB_DETAIL_PROPERTIES);
        //[档案主数据id -> [单据任职经历信息... ]]
        Map<Long, List<BillAttFileAndJobDetail>> attFileBoIdAndJobDetailInfo = Maps.newHashMapWithExpectedSize(boIdAndAttFileDysAfterFilter.size());
        for (Map.Entry<Long, List<DynamicObject>> attFileBoIdAndVersion : boIdAndAttFileDysAfterFilter.entrySet()) {
            Long attFileBoId = attFileBoIdAndVersion.getKey();

            // The list is created before the empty check below, so every master id that survived
            // grouping appears in the result, possibly with an empty list.
            List<BillAttFileAndJobDetail> billAttFileAndJobDetails = attFileBoIdAndJobDetailInfo.computeIfAbsent(attFileBoId,
                    k -> new ArrayList<>(10));
            List<DynamicObject> attFileVersionDyList = attFileBoIdAndVersion.getValue();
            if (WTCCollections.isEmpty(attFileVersionDyList)) {
                continue;
            }
            //[[{单据任职经历信息{任职经历，有效开始时间，有效结束时间，fileId} }]]    attFileId -> {任职经历，有效开始时间，有效结束时间，attFileId}
            for (DynamicObject attFileVersionDy : attFileVersionDyList) {
                // Each version points at exactly one job detail through its empposorgrel base data
                // id.
                long jobDetailId = WTCDynamicObjectUtils.getBaseDataId(attFileVersionDy, "empposorgrel");
                DynamicObject jobDetailDy = idAndJobDetailDyMap.get(jobDetailId);
                // Versions whose job detail was not returned or is flagged isdeleted produce no
                // entry at all, unlike non-overlapping ranges below, which still produce one.
                if (jobDetailDy == null || jobDetailDy.getBoolean("isdeleted")) {
                    continue;
                }
                Date attFileHisStart = attFileVersionDy.getDate("bsed");
                Date attFileHisEnd = attFileVersionDy.getDate("bsled");
                Date jobDetailHisStart = jobDetailDy.getDate("startdate");
                Date jobDetailHisEnd = jobDetailDy.getDate("enddate");
                //档案取交集  档案版本与对应的任职经历取交集
                Date finalStart = WTCDateUtils.getMaxDate(attFileHisStart, jobDetailHisStart);
                Date finalEnd = WTCDateUtils.getMinDate(attFileHisEnd, jobDetailHisEnd);
                BillAttFileAndJobDetail attFileAndJobDetail = new BillAttFileAndJobDetail();
                attFileAndJobDetail.setStartDate(WTCDateUtils.toLocalDate(finalStart));
                attFileAndJobDetail.setEndDate(WTCDateUtils.toLocalDate(finalEnd));
                attFileAndJobDetail.setAttFileVId(attFileVersionDy.getLong("id"));
                attFileAndJobDetail.setAttFileBoId(attFileBoId);
                attFileAndJobDetail.setJobDetailDy(jobDetailDy);
                // When the ranges do not overlap, the entry is still added but with null dates: a
                // version from day 1 to day 5 and a job detail from day 10 to day 20 give start
                // day 10 after end day 5. convertJobDetailToTimeLine skips such entries, while
                // missJobDetail still counts the version as having a job detail.
                if (finalStart.after(finalEnd)) {
                    //该组数据无效
                    attFileAndJobDetail.setStartDate(null);
                    attFileAndJobDetail.setEndDate(null);
                }

                billAttFileAndJobDetails.add(attFileAndJobDetail);
            }

        }
        // Keyed by file master id; each value keeps the order in which the versions appeared in
        // the input list.
        return attFileBoIdAndJobDetailInfo;
    }

    /**
     * 档案版本切分，选出生效时间内的档案版本
     *
     * @param allAttFileInOnBo 一个档案下的所有版本
     * @return 返回一个档案下所有有效生效时间的档案
     */
    private List<DynamicObject> effectAttFileDyList(List<DynamicObject> allAttFileInOnBo) {
        if (WTCCollections.isEmpty(allAttFileInOnBo)) {
            return Collections.emptyList();
        }
        Optional<DynamicObject> eleFromList = WTCCollectionIndexUtil.getEleFromList(allAttFileInOnBo, 0);
        if (!eleFromList.isPresent()) {
            return Collections.emptyList();
        }
        DynamicObject firstAttFileVersion = eleFromList.get();
        // The cut-off is the enddate of whichever version is first in the list, so the result
        // depends on the order the caller passes; without that date no version counts as
        // effective.
        Date endDate = firstAttFileVersion.getDate("enddate");
        if (endDate == null) {
            return Collections.emptyList();
        }
        List<DynamicObject> inEffectTimeDy = new ArrayList<>(10);
        for (DynamicObject dynamicObject : allAttFileInOnBo) {
            Date hisStartDate = dynamicObject.getDate("bsed");
            // A version is kept when its bsed is on or before the cut-off, so a version starting
            // exactly on that date is included.
            if (!hisStartDate.after(endDate)) {
                inEffectTimeDy.add(dynamicObject);
            }
        }
        // When anything passes, the result is a new mutable list, so missJobDetail can remove from
        // it without touching the caller's list.
        return inEffectTimeDy;
    }

    /**
     * 获取任职经历内只要 包含单据日期，即可
     *
     * @param jobDetailTimeLine 任职经历时间
     * @param dutyDates         单据日期
     * @return true : 满足条件，false：不满足条件
     */
    public boolean inJobDetailInfo(List<Tuple2<LocalDate, LocalDate>> jobDetailTimeLine, Set<Date> dutyDates) {
        // No timeline means no job-detail restriction, so the bill dates pass.
        if (WTCCollections.isEmpty(jobDetailTimeLine)) {
            return true;
        }
        // Every non-null date is tried against every segment, and true is returned on the first
        // containment, so one covered date is enough; an empty date set with a non-empty timeline
        // gives false.
        for (Date dutyDate : dutyDates) {
            if (dutyDate == null) {
                continue;
            }
            for (Tuple2<LocalDate, LocalDate> timeLine : jobDetailTimeLine) {
                LocalDate startDate = timeLine.item1;
                LocalDate endDate = timeLine.item2;
                // A segment missing either bound fails the whole check at once, even if a later
                // segment would contain the date.
                if (startDate == null || endDate == null) {
                    return false;
                }
                // Segments are turned back into Date values so WTCDateUtils.betweenTimeEquals can
                // compare them with the bill date.
                if (WTCDateUtils.betweenTimeEquals(dutyDate, WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 任职经历信息转入时间轴
     *
     * @param billAttFileAndJobDetails 单据档案与任职经历
     */
    public List<Tuple2<LocalDate, LocalDate>> convertJobDetailToTimeLine(List<BillAttFileAndJobDetail> billAttFileAndJobDetails) {
        if (WTCCollections.isEmpty(billAttFileAndJobDetails)) {
            return Collections.emptyList();
        }
        List<Tuple2<LocalDate, LocalDate>> timeLine = new ArrayList<>(10);
        for (BillAttFileAndJobDetail jobDetail : billAttFileAndJobDetails) {
            LocalDate startDate = jobDetail.getStartDate();
            LocalDate endDate = jobDetail.getEndDate();
            // Entries left with null dates by getJobDetailByAttFile, meaning the version and job
            // detail did not overlap, are skipped.
            if (startDate != null && endDate != null) {
                timeLine.add(new Tuple2<>(startDate, endDate));
            }
        }
        // Day-adjacent segments are joined: day 1–10 and day 11–20 become day 1–20. Segments that
        // overlap without being day-adjacent stay separate in this mode, and the local list is
        // sorted in place first.
        return optimizationTimeLine(timeLine, true);
    }

    /**
     * 获取员工在 一段时间内的所有 员工档案版本数据
     *
     * @param attFileBoIds 档案主数据ids
     * @return key : 档案主数据id  value: 档案主数据下所有的档案版本
     */
    public Map<Long, List<DynamicObject>> getAllAttFileVersion(Set<Long> attFileBoIds) {
        // Returns an empty map without querying when there are no ids.
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            return Collections.emptyMap();
        }
        //获取所有人的档案信息
        List<DynamicObject> attFileVersionList = AttFileQueryServiceImpl.getInstance().queryAttFiles(getAttFileQuery(attFileBoIds));
        if (CollectionUtils.isEmpty(attFileVersionList)) {
            return Collections.emptyMap();
        }
        // Grouping by boid makes each value the full version list of one master, the per-master
        // form that missJobDetail and getAttFileVersionByDate take.
        return attFileVersionList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * 从某人的档案主数据下，查询出某一天的档案版本数据
     *
     * @param attFileVersionDyList 人事批量查询出来的所有档案版本数据
     * @param queryDate            查询某天
     * @return 返回某一天的档案版本数据
     */
    public DynamicObject getAttFileVersionByDate(List<DynamicObject> attFileVersionDyList, Date queryDate) {
        // Returns null, not an exception, when there is nothing to search or no date.
        if (CollectionUtils.isEmpty(attFileVersionDyList) || queryDate == null) {
            return null;
        }
        IAttFileQueryService queryService = AttFileQueryServiceImpl.getInstance();
        // Both bounds of the range passed to filterAttFileByHisDateRange are computed with
        // getDayStart on queryDate.
        Date dayStartTime = WTCDateUtils.getDayStart(queryDate);
        Date queryDayStart = WTCDateUtils.getDayStart(queryDate);
        List<DynamicObject> attFileDyList = queryService.filterAttFileByHisDateRange(attFileVersionDyList, dayStartTime, queryDayStart);
        // No matching version is logged and reported as null, so callers must handle a null
        // result.
        if (CollectionUtils.isEmpty(attFileDyList)) {
            LOG.warn("BillPlanService_getAttFile 档案版本切分为空", attFileDyList.size());
            return null;
        }
        // Two or more versions matching the same day raise a localized KDBizException instead of
        // one being picked; exactly one match is returned.
        if (attFileDyList.size() > 1) {
            LOG.warn("BillPlanService_getAttFile 档案版本切分错误 ,attFileDy.sie={}", attFileDyList.size());
            throw new KDBizException(new MultiLangEnumBridge("档案版本切分错误",
                    "BillAttFileService_0", "wtc-wtbs-business").loadKDString());
        }
        return attFileDyList.get(0);
    }

    /**
     * Builds the query used by getAllAttFileVersion. It turns authorization checking off, sets
     * beCurrent and attStatus to null, restricts masters to the given ids and limits usable status
     * to the two codes listed.
     */
    private AttFileQueryParam getAttFileQuery(Set<Long> attFileBoIdSet) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();

        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(null);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setSetBoIds(attFileBoIdSet);
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        return attFileQueryParam;
    }

    @SdkDeprecated
    public List<BillAttFileVersionPlanInfo> getRelationByAttFileVersionAndPlan(List<DynamicObject> attFileVersionList,
                                                                               List<DynamicObject> attFilePlanDyList,
                                                                               AttFileScheduleConfig scheduleEnum) {
        if (CollectionUtils.isEmpty(attFileVersionList)) {
            return Collections.emptyList();
        }

        // With no plans, each version still gets an entry with an empty plan list, and the
        // schedule service is not called.
        if (CollectionUtils.isEmpty(attFilePlanDyList)) {
            return attFileVersionList.stream().map(att -> {
                BillAttFileVersionPlanInfo versionPlanInfo = new BillAttFileVersionPlanInfo();
                versionPlanInfo.setAttFileVid(att.getLong("id"));
                versionPlanInfo.setPlanDyInAttFileVid(Collections.emptyList());
                return versionPlanInfo;
            }).collect(Collectors.toList());
        }
        List<BillAttFileVersionPlanInfo> result = Lists.newArrayListWithExpectedSize(attFileVersionList.size());
        //获取档案版本关联的计划dy
        Map<Long, List<DynamicObject>> invokeResult = AttFileScheduleServiceImpl.getInstance().
                queryAttFileScheduleGroupByFileVersion(scheduleEnum, attFileVersionList, attFilePlanDyList);
        // The schedule service, driven by scheduleEnum, groups the matched plans by version id.
        // The loop emits one entry per input version in input order, and a version the service did
        // not return gets an empty list rather than null.
        for (DynamicObject attFileVersion : attFileVersionList) {
            BillAttFileVersionPlanInfo versionPlanInfo = new BillAttFileVersionPlanInfo();
            long attFileVid = attFileVersion.getLong("id");
            versionPlanInfo.setAttFileVid(attFileVid);
            List<DynamicObject> plan = invokeResult.get(attFileVid);
            plan = plan == null ? Collections.emptyList() : plan;
            versionPlanInfo.setPlanDyInAttFileVid(plan);
            result.add(versionPlanInfo);
        }
        return result;
    }

    /**
     * 从时间段内获取缺失任职经历的时间
     * 方法里面会自动计算出生效日期的档案，
     * 按照时间轴切开有效生效的档案版本，
     * 在根据传进来的 开始结束时间  查询 缺失任职经历的时间
     *
     * @param startLocalDate           开始时间
     * @param endLocalDate             结束时间
     * @param attFileVersionInOneAttFileBo      员工档案版本
     * @param jobDetailInOneAttFileBo  任职经历信息
     * @return 缺失任职经历开始结束时间
     */
    public  List<Tuple2<LocalDate,LocalDate>> missJobDetail(LocalDate startLocalDate, LocalDate endLocalDate,
                                                            List<DynamicObject> attFileVersionInOneAttFileBo,
                                                            List<BillAttFileAndJobDetail> jobDetailInOneAttFileBo){

        // Without both bounds or any version there is nothing to measure, so no gap is reported.
        if(startLocalDate == null || endLocalDate == null || WTCCollections.isEmpty(attFileVersionInOneAttFileBo)){
            return Collections.emptyList();
        }
        // A null job list is treated as empty, which leaves every effective version counted as
        // lacking a job detail.
        jobDetailInOneAttFileBo = jobDetailInOneAttFileBo == null ? new ArrayList<>(10) :jobDetailInOneAttFileBo;
        if(LOG.isDebugEnabled()){
            LOG.debug("BillAttFileService_missWorkExperience startLocalDate = {},endLocalDate ={},attFileVersionInOneBo.size = {}", startLocalDate,endLocalDate, attFileVersionInOneAttFileBo.size());
        }
        // Only versions starting on or before the first version's enddate are considered, as in
        // getJobDetailByAttFile.
        List<DynamicObject> inEffectTimeDy = effectAttFileDyList(attFileVersionInOneAttFileBo);
        if(LOG.isDebugEnabled()){
            LOG.debug("BillAttFileService_missWorkExperience after inEffectTimeDy = {}",inEffectTimeDy.size());
        }

        //attFileId -> 任职经历
        final Map<Long, BillAttFileAndJobDetail> attFileIdAndJobDetail = jobDetailInOneAttFileBo.stream()
                .collect(Collectors.toMap(BillAttFileAndJobDetail::getAttFileVId, bl -> bl, (o1, o2) -> o2));
        // Versions whose id appears among the job details are removed, whether or not that detail
        // kept its dates. The merge function above keeps the later entry when an id repeats, so
        // duplicate ids do not throw.
        inEffectTimeDy.removeIf(next -> attFileIdAndJobDetail.get(next.getLong("id")) != null);
        if(LOG.isDebugEnabled()){
            LOG.debug("BillAttFileService_missWorkExperience after datastatus.size = {}",inEffectTimeDy.size());
        }

        // If every effective version has a job detail, nothing is missing.
        if(WTCCollections.isEmpty(inEffectTimeDy)){
            return Collections.emptyList();
        }

        // [ {start,end},{start,end},{start,end} ]
        List<Tuple2<LocalDate,LocalDate>> timeCross = new ArrayList<>(10);
        // Each remaining version's bsed..bsled is intersected with the requested window by
        // WTCDateUtils.getTimeCross; versions missing either date are skipped.
        for (DynamicObject dynamicObject : inEffectTimeDy) {
            Date hisStartDate = dynamicObject.getDate("bsed");
            Date hisEndDate = dynamicObject.getDate("bsled");
            if(hisStartDate == null || hisEndDate == null){
                continue;
            }
            List<Tuple2<LocalDate,LocalDate>> timeCrossTmp = WTCDateUtils.getTimeCross(new Tuple2<>(startLocalDate, endLocalDate),
                    new Tuple2<>(WTCDateUtils.toLocalDate(hisStartDate), WTCDateUtils.toLocalDate(hisEndDate)));
            if(WTCCollections.isNotEmpty(timeCrossTmp)){
                timeCross.addAll(timeCrossTmp);
            }
        }
        // An empty list is returned as is. Otherwise the pieces are sorted and day-adjacent ones
        // joined: a window of day 1–31 with uncovered versions day 1–10 and day 11–20 gives one
        // range, day 1–20.
        if(WTCCollections.isEmpty(timeCross)){
            return timeCross;
        }
        //时间轴合并优化
        return optimizationTimeLine(timeCross,true);
    }

    /**
     * 批量获取考勤期间，最多支持1000人，每500人分为一组查询。
     *
     * @param needQueryPeriodPersonMap 需要查询的人和日期。
     * @return 返回合并后的考勤期间查询结果。
     */
    public Optional<PeriodBillCheckResult> getPerAttPeriods(Map<Long, List<LocalDate>> needQueryPeriodPersonMap) {
        // A null map gives an empty Optional; an empty map still goes through the grouping and one
        // query below.
        if (needQueryPeriodPersonMap == null) {
            return Optional.empty();
        }
        // More than 1000 persons are rejected with a KDBizException before any query runs.
        if (needQueryPeriodPersonMap.size() > 1000) {
            LOG.info("BillAttFileService_getPerAttPeriods max support 1000 person period query");
            throw new KDBizException(ResManager.loadKDString("最多支持1000个考勤人的考勤期间查询。",
                    "BillAttFileService_9", "wtc-wtbs-business"));
        }
        List<Map<Long, List<LocalDate>>> group = new ArrayList<>(16);
        // num counts entries in the current group; on reaching 500 the group is stored and newMap
        // cleared and reused for the next one, so 1200 persons give groups of 500, 500 and 200.
        int num = 0;
        Map<Long, List<LocalDate>> newMap = new HashMap<>(16);
        for (Map.Entry<Long, List<LocalDate>> personIdAndQueryDate : needQueryPeriodPersonMap.entrySet()) {
            newMap.put(personIdAndQueryDate.getKey(), personIdAndQueryDate.getValue());
            if (++num >= 500) {
                group.add(Maps.newHashMap(newMap));
                newMap.clear();
                num = 0;
            }
        }
        // The remainder is always added, so exactly 500 or 1000 persons end with one empty extra
        // group, and an empty input yields a single empty group; every group is queried below.
        group.add(Maps.newHashMap(newMap));
        AttPeriodCommonService commonService = new AttPeriodCommonService();
        List<PeriodBillCheckResult> periodBillCheckResultList = new ArrayList<>(10);
        LOG.info("BillAttFileService_getPerAttPeriods needQueryPeriodPersonMap.size = {}, group.size = {}",
                needQueryPeriodPersonMap.size(), group.size());
        // Each group is queried separately through AttPeriodCommonService; null results are
        // dropped so the merge below only sees real ones.
        for (Map<Long, List<LocalDate>> requestPeriodDate : group) {
            PeriodBillCheckResult periodBillCheckResult = commonService.getPeriodBillCheckResult(requestPeriodDate);
            if (LOG.isDebugEnabled()) {
                BillAttFileService.getBillPeriodKeyInfoLog(periodBillCheckResult, LOG);
            }
            if (periodBillCheckResult != null) {
                periodBillCheckResultList.add(periodBillCheckResult);
            }
        }
        // If no group returned a result, the caller gets an empty Optional.
        Optional<PeriodBillCheckResult> firstOption = WTCCollectionIndexUtil.getEleFromList(periodBillCheckResultList, 0);
        if (!firstOption.isPresent()) {
            return Optional.empty();
        }
        PeriodBillCheckResult first = firstOption.get();
        // The first result's maps become the merged result: later groups are added into them with
        // putAll, so the returned object is the first result changed in place.
        Map<Long, Map<LocalDate, Tuple<Long, Long>>> personToDateToPeriodEntryTupleMap = first.getPersonToDateToPeriodEntryTupleMap();
        Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelMap = first.getPeriodEntryBaseModelList();
        //把其余分组的查询结果合并到第一组中
        for(int index = 1;index < periodBillCheckResultList.size();index++){
            // Person keys never repeat across groups because they come from one input map. A
            // period-entry key returned by more than one group keeps the later group's list.
            PeriodBillCheckResult checkResult = periodBillCheckResultList.get(index);
            if(checkResult == null){
                continue;
            }
            Map<Long, Map<LocalDate, Tuple<Long, Long>>> newPersonPeriod = checkResult.getPersonToDateToPeriodEntryTupleMap();
            Map<Long, List<PeriodEntryBaseModel>> newPeriodEntry = checkResult.getPeriodEntryBaseModelList();
            if(newPersonPeriod != null){
                personToDateToPeriodEntryTupleMap.putAll(newPersonPeriod);
            }
            if(newPeriodEntry != null){
                periodEntryBaseModelMap.putAll(newPeriodEntry);
            }
        }
        return Optional.of(first);
    }

    /**
     * 根据期间列表日期和目标日期，查询到目标日期所在期间的开始日期、截至日期
     *
     * @param periodBillCheckResult periodBillCheckResult封装了所有需要查询的人的期间数据集合。
     * @param personId              考勤人id
     * @param periodListDate        用于定位期间的日期
     * @param targetDate            目标日期
     * @return 返回查询日期所在期间的开始日期、截至日期
     */
    public Optional<Tuple2<LocalDate, LocalDate>> getPeriodStartAndEnd(PeriodBillCheckResult periodBillCheckResult,
                                                                       long personId, LocalDate periodListDate, LocalDate targetDate) {
        // Missing inputs give an empty Optional rather than an exception.
        if (periodBillCheckResult == null || periodListDate == null || targetDate == null) {
            LOG.info("BillAttFileService_checkBillPeriod getPeriodStartAndEnd == null " +
                    " || queryDate == null || targetDate == null");
            return Optional.empty();
        }

        // The person's map goes from date to a period tuple, and the tuple's value is the key into
        // getPeriodEntryBaseModelList.
        Map<LocalDate, Tuple<Long, Long>> dateAndPeriodInfo = periodBillCheckResult.getPersonToDateToPeriodEntryTupleMap().get(personId);
        if (WTCCollections.isEmpty(dateAndPeriodInfo)) {
            LOG.info("BillAttFileService_checkBillPeriod dateAndPeriodInfo == null,personid={}", personId);
            return Optional.empty();
        }

        // Logs the full result only at debug level; see getBillPeriodKeyInfoLog.
        BillAttFileService.getBillPeriodKeyInfoLog(periodBillCheckResult, LOG);
        // periodListDate only picks the entry list; a missing key or a null tuple gives an empty
        // Optional.
        Tuple<Long, Long> periodInfo = dateAndPeriodInfo.get(periodListDate);
        if (periodInfo == null) {
            return Optional.empty();
        }
        Long value = periodInfo.getValue();
        // 第一步校验：考勤期间的查询结果中是否包含需要校验的考勤期间数据。
        Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelMap = periodBillCheckResult.getPeriodEntryBaseModelList();
        if (WTCCollections.isEmpty(periodEntryBaseModelMap)) {
            LOG.info("BillAttFileService_checkBillPeriod periodEntryBaseModelList is empty");
            return Optional.empty();
        }
        List<PeriodEntryBaseModel> periodEntryBaseModels = periodEntryBaseModelMap.get(value);
        if (WTCCollections.isEmpty(periodEntryBaseModels)) {
            return Optional.empty();
        }
        // Returns the first entry whose start..end range contains targetDate according to
        // betweenTimeEquals. An entry with a null bound reached before a match aborts with a
        // KDBizException.
        for (PeriodEntryBaseModel periodEntryBaseModel : periodEntryBaseModels) {
            LocalDate startDate = periodEntryBaseModel.getStartDate();
            LocalDate endDate = periodEntryBaseModel.getEndDate();
            if (startDate == null || endDate == null) {
                throw new KDBizException(ResManager.loadKDString("考勤期间的startDate、endDate 不能为空，请联系管理员。", "BillAttFileService_12", "wtc-wtbs-business"));
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("BillAttFileService_checkBillPeriod  targetDate={},startDate = {} , endDate = {}", targetDate, startDate, endDate);
            }
            if (WTCDateUtils.betweenTimeEquals(WTCDateUtils.toDate(targetDate), WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate))) {
                LOG.info("BillAttFileService_checkBillPeriod  targetDate={},startDate = {} , endDate = {}", targetDate, startDate, endDate);
                return Optional.of(new Tuple2<>(startDate, endDate));
            }
        }
        LOG.info("BillAttFileService_checkBillPeriod  not match");
        return Optional.empty();
    }

    /**
     * 对补提前后的 考勤期间进行校验
     *
     * @param billPeriodInfoQuery 包含需要校验的日期、补提/提前配置以及从考勤期间查询出来的结果
     * @return 校验结果，不通过时包含缺失期间或提示信息
     */
    public BillPeriodInfoResp checkBillPeriod(BillPeriodInfoQuery billPeriodInfoQuery) {

        // A null query fails with employee id 0 and the localized no-period message.
        if (billPeriodInfoQuery == null) {
            LOG.info("BillAttFileService_checkBillPeriod billPeriodInfoQuery == null");
            return BillPeriodInfoResp.failAll(0L, ResManager.loadKDString("无可用考勤期间。", "BillAttFileService_1", "wtc-wtbs-business"));
        }
        long employeeId = billPeriodInfoQuery.getEmployeeBoId();
        Set<LocalDate> verifyDate = billPeriodInfoQuery.getVerifyDate();
        if (WTCCollections.isEmpty(verifyDate)) {
            //没有校验日期，相当于校验通过。
            LOG.info("BillAttFileService_checkBillPeriod verifydate is empty");
            return BillPeriodInfoResp.success(billPeriodInfoQuery.getEmployeeBoId());
        }
        if (billPeriodInfoQuery.getPeriodBillCheckResult() == null || billPeriodInfoQuery.getPeriodBillCheckResult().getPeriodEntryBaseModelList() == null) {
            //校验日期不为空，并且考勤期间为null，返回校验结果不通过，并且返回不通过原因。
            LOG.info("BillAttFileService_checkBillPeriod billPeriodInfoQuery.getPeriodBillCheckResult() == null " +
                    "|| billPeriodInfoQuery.getPeriodBillCheckResult().getPeriodEntryBaseModelList() == null");
            return BillPeriodInfoResp.failAll(0L, ResManager.loadKDString("无可用考勤期间。", "BillAttFileService_1",
                    "wtc-wtbs-business"));
        }
        LOG.info("BillAttFileService_checkBillPeriod employeeId = {},verifyDate = {},maxAdvance = {},advance = {},after = {},PeriodBillCheckResult = {}",
                employeeId, verifyDate, billPeriodInfoQuery.getMaxAdvance(), billPeriodInfoQuery.getAdvance(), billPeriodInfoQuery.getAfter());
        PeriodBillCheckResult periodBillCheckResult = billPeriodInfoQuery.getPeriodBillCheckResult();
        // The person must have date-to-period data; without it every date fails with the no-period
        // message, now carrying the real employee id.
        Map<LocalDate, Tuple<Long, Long>> dateAndPeriodInfo = periodBillCheckResult.getPersonToDateToPeriodEntryTupleMap().get(employeeId);
        if (WTCCollections.isEmpty(dateAndPeriodInfo)) {
            LOG.info("BillAttFileService_checkBillPeriod dateAndPeriodInfo == null,personid={}", employeeId);
            return BillPeriodInfoResp.failAll(employeeId, ResManager.loadKDString("无可用考勤期间。", "BillAttFileService_1", "wtc-wtbs-business"));
        }
        BillAttFileService.getBillPeriodKeyInfoLog(periodBillCheckResult, LOG);
        // Sorting lets getAfterAndAdvMissPeriod take the earliest date for the make-up side and
        // the latest for the advance side.
        List<LocalDate> needVerifyDateAfterSort = sortAsc(verifyDate);

        // after, maxAdvance and advance are counts of periods; each may be null, which skips the
        // matching limit check below.
        Integer after = billPeriodInfoQuery.getAfter();
        Integer maxAdvance = billPeriodInfoQuery.getMaxAdvance();
        Integer advance = billPeriodInfoQuery.getAdvance();
        boolean isCheckAdvance = billPeriodInfoQuery.isCheckAdvance();
        boolean isCheckAfter = billPeriodInfoQuery.isCheckAfter();
        Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelMap = periodBillCheckResult.getPeriodEntryBaseModelList();
        // Already checked non-null above; the fallback only keeps the later lookups from failing.
        periodEntryBaseModelMap = periodEntryBaseModelMap == null ? Collections.emptyMap() : periodEntryBaseModelMap;
        // 拿到需要检验的第一天和最后一天。
        // 保存比较今天靠前的period，保存比较今天靠后的period
        // 如果最前面的日期小于今天，获取最前面的日期所在的期间集合，若最后日期大于等于今天，获取最后一天期间。
        Tuple3<List<PeriodEntryBaseModel>, List<PeriodEntryBaseModel>, List<Tuple2<LocalDate, LocalDate>>>
                afterAndAdvMissPeriod = getAfterAndAdvMissPeriod(needVerifyDateAfterSort, dateAndPeriodInfo, periodEntryBaseModelMap);
        // item1 holds the period entries used for dates before today, item2 those for dates from
        // today on, and item3 the uncovered ranges.
        List<PeriodEntryBaseModel> periodEntryBaseModelsAfter = afterAndAdvMissPeriod.item1;
        List<PeriodEntryBaseModel> periodEntryBaseModelsAdv = afterAndAdvMissPeriod.item2;
        List<Tuple2<LocalDate, LocalDate>> missPeriod = afterAndAdvMissPeriod.item3;
        // Any uncovered range fails the whole check and no limit check runs. Overlapping ranges
        // are merged first, including a range that ends on the day another starts, and
        // fillPutRespInfo turns them into the missing-period message.
        if (WTCCollections.isNotEmpty(missPeriod)) {
            List<Tuple2<LocalDate, LocalDate>> optimziaMissPeriods = optimizationTimeLine(missPeriod, false);
            BillPeriodInfoResp billPeriodInfoResp = BillPeriodInfoResp.failAll(employeeId, optimziaMissPeriods);
            billPeriodInfoResp.setCheckAdvance(isCheckAdvance);
            billPeriodInfoResp.setCheckAfter(isCheckAfter);
            fillPutRespInfo(billPeriodInfoResp, after, maxAdvance, advance);
            return billPeriodInfoResp;
        }
        // Every date has a period, so the response starts as a success and only the limit checks
        // can add a tip.
        BillPeriodInfoResp resp = BillPeriodInfoResp.success(employeeId);
        resp.setCheckAdvance(isCheckAdvance);
        resp.setCheckAfter(isCheckAfter);
        // The make-up limit is checked only when it is enabled and a value is configured.
        if (isCheckAfter && after != null) {
            setAfter(resp, after, verifyDate, periodEntryBaseModelsAfter);
        }
        // Both maxAdvance and advance are switched by isCheckAdvance; each runs only when its own
        // value is set.
        if (isCheckAdvance) {
            if (maxAdvance != null) {
                setMaxAdvance(resp, maxAdvance, verifyDate, periodEntryBaseModelsAdv);
            }
        }
        if (isCheckAdvance) {
            if (advance != null) {
                setAdvance(resp, advance, verifyDate, periodEntryBaseModelsAdv);
            }
        }
        // Builds the tip from whichever limit flags failed.
        fillPutRespInfo(resp, after, maxAdvance, advance);
        return resp;
    }

    /**
     * tipInfo is written only when something failed; a response that passes every enabled check
     * gets no tip from here.
     */
    private void fillPutRespInfo(BillPeriodInfoResp resp, Integer after, Integer maxAdvance, Integer advance) {
        // Missing periods take priority: the tip lists them, merged again, and no limit message is
        // built.
        if (!resp.isPassPeriodExistCheck()) {
            List<Tuple2<LocalDate, LocalDate>> missPeriods = optimizationTimeLine(resp.getMissPeriods(), false);
            resp.setTipInfo(getMissErrorInfo(missPeriods));
            return;
        }
        boolean afterPeriodCheck = resp.isAfterPeriodCheck();
        boolean advancePeriodCheck = resp.isAdvancePeriodCheck();
        boolean maxAdvancePeriodCheck = resp.isMaxAdvancePeriodCheck();
        boolean passAfter = true;
        boolean passAdvance = true;
        boolean passMaxAdvance = true;
        // A disabled check counts as passed, whatever flag the response holds. The max-advance
        // flag follows isCheckAdvance, as there is no separate switch for it.
        if (resp.isCheckAfter()) {
            passAfter = afterPeriodCheck;
        }
        if (resp.isCheckAdvance()) {
            passAdvance = advancePeriodCheck;
        }
        if (resp.isCheckAdvance()) {
            passMaxAdvance = maxAdvancePeriodCheck;
        }
        if (passAfter && passAdvance && passMaxAdvance) {
            return;
        }
        // Reached only with at least one enabled check failing.
        String tip = outputTip(passAfter, passAdvance, passMaxAdvance, after, advance, maxAdvance);
        resp.setTipInfo(tip);
    }

    /**
     * 根据出错的原因，得到不同的提示信息。
     */
    private String outputTip(boolean passAfter, boolean passAdvance, boolean passMaxAdvance,
                             Integer after, Integer advance, Integer maxAdvance) {
        // Null limits are printed as -1 in the message.
        after = after == null ? -1 : after;
        advance = advance == null ? -1 : advance;
        maxAdvance = maxAdvance == null ? -1 : maxAdvance;
        // Each combination of failed checks has its own localized message. The limits are filled
        // in the order the text names them: make-up, then advance, then maximum advance.
        if (!passAfter && !passAdvance && !passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，最多允许补提{0}个考勤期间内的申请，" +
                            "至少需要提前{1}个考勤期间提交申请，同时最多只能提交{2}个考勤期间的申请。",
                    "BillAttFileService_13", "wtc-wtbs-business");
            return MessageFormat.format(tip, after, advance, maxAdvance);
        } else if (!passAfter && !passAdvance && passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，最多允许补提{0}个考勤期间内的申请，同时至少需要提前{1}个考勤期间提交申请。",
                    "BillAttFileService_14", "wtc-wtbs-business");
            return MessageFormat.format(tip, after, advance);
        } else if (!passAfter && passAdvance && !passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，最多允许补提{0}个考勤期间内的申请，同时最多只能提交{1}个考勤期间的申请。",
                    "BillAttFileService_15", "wtc-wtbs-business");
            return MessageFormat.format(tip, after, maxAdvance);
        } else if (passAfter && !passAdvance && !passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，至少需要提前{0}个考勤期间提交申请，同时最多只能提交{1}个考勤期间的申请。",
                    "BillAttFileService_16", "wtc-wtbs-business");
            return MessageFormat.format(tip, advance, maxAdvance);
        } else if (!passAfter && passAdvance && passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，最多允许补提{0}个考勤期间内的申请。",
                    "BillAttFileService_17", "wtc-wtbs-business");
            return MessageFormat.format(tip, after);
        } else if (passAfter && !passAdvance && passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，至少需要提前{0}个考勤期间提交申请。",
                    "BillAttFileService_18", "wtc-wtbs-business");
            return MessageFormat.format(tip, advance);
        } else if (passAfter && passAdvance && !passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，最多只能提交{0}个考勤期间的申请。",
                    "BillAttFileService_19", "wtc-wtbs-business");
            return MessageFormat.format(tip, maxAdvance);
        }
        // Reached when all three flags pass, which fillPutRespInfo never passes in.
        return ResManager.loadKDString("申请不在“考勤期间”的限制范围内。", "BillAttFileService_20", "wtc-wtbs-business");
    }

    /**
     * 按开始日期排序并合并时间段。
     *
     * @param dates          需要合并的时间段
     * @param isLinkNextDate true：只合并首尾相邻的时间段；false：合并有重叠的时间段
     * @return 合并后的时间段
     */
    private List<Tuple2<LocalDate, LocalDate>> optimizationTimeLine(List<Tuple2<LocalDate, LocalDate>> dates, boolean isLinkNextDate) {
        // Sorts the given list in place by start date; a null tuple or null start compares as the
        // maximum end date, so it sorts last.
        if (WTCCollections.isEmpty(dates)) {
            return Collections.emptyList();
        }
        dates.sort(new Comparator<Tuple2<LocalDate, LocalDate>>() {
            @Override
            public int compare(Tuple2<LocalDate, LocalDate> o1, Tuple2<LocalDate, LocalDate> o2) {
                LocalDate item1 = o1 == null || o1.item1 == null ? WTCDateUtils.toLocalDate(WTCDateUtils.getMaxEndDate()) : o1.item1;
                LocalDate item2 = o2 == null || o2.item1 == null ? WTCDateUtils.toLocalDate(WTCDateUtils.getMaxEndDate()) : o2.item1;
                return item1.compareTo(item2);
            }
        });
        List<Tuple2<LocalDate, LocalDate>> optimizationResult = new ArrayList<>(10);
        // A single range is returned unchanged in a new list.
        Tuple2<LocalDate, LocalDate> lastTmp = dates.get(0);
        if (dates.size() == 1) {
            optimizationResult.add(lastTmp);
            return optimizationResult;
        }
        // tmpStart..tmpEnd is the range being built; each next tuple either extends it or closes
        // it and starts a new one.
        LocalDate tmpStart = lastTmp.item1;
        LocalDate tmpEnd = lastTmp.item2;
        for (int index = 1; index < dates.size(); index++) {
            Tuple2<LocalDate, LocalDate> next = dates.get(index);
            boolean link = true;
            LocalDate nextStart = next.item1;
            LocalDate nextEnd = next.item2;
            // Overlap mode (false) starts a new range only when the next start is after the
            // current end. Day 1–5 with day 3–9 or day 5–8 merges, but day 1–5 and day 6–9 stay
            // apart.
            if (!isLinkNextDate) {
                link = nextStart.isAfter(tmpEnd);
            } else {
                // Adjacency mode (true) merges only when the next start is exactly the day after
                // the current end. Day 1–5 and day 6–9 become day 1–9, while day 1–5 and day 3–9
                // stay apart.
                LocalDate nextDate = tmpEnd.plusDays(1);
                link = !nextStart.isEqual(nextDate);
            }
            if (link) {
                optimizationResult.add(new Tuple2<>(tmpStart, tmpEnd));
                tmpStart = nextStart;
                tmpEnd = nextEnd;
            } else {
                // On merge the end becomes the later of the two ends, so a range contained in the
                // current one does not shorten it.
                tmpEnd = tmpEnd.isAfter(nextEnd) ? tmpEnd : nextEnd;
            }
        }
        //最后的那一个。
        optimizationResult.add(new Tuple2<>(tmpStart, tmpEnd));
        // The range still being built when the loop ends is appended before returning.
        return optimizationResult;
    }

    private String getMissErrorInfo(List<Tuple2<LocalDate, LocalDate>> missPeriods) {
        List<String> dateInfo = new ArrayList<>(10);

        // Dates become start-of-day instants in the system time zone so
        // formatDateBySysTzAndUserFmt renders them in the user's date format.
        ZoneId zoneId = WTCInteDateUtil.getSysTimeZone().getTimeZone().toZoneId();
        for (Tuple2<LocalDate, LocalDate> missPeriod : missPeriods) {
            // A pair with a null bound aborts with a KDBizException instead of being skipped.
            if (missPeriod.item1 == null || missPeriod.item2 == null ||
                    missPeriod.item1.atStartOfDay(zoneId) == null || missPeriod.item2.atStartOfDay(zoneId) == null
            ) {
                throw new KDBizException(ResManager.loadKDString("时间对不能为空。", "BillAttFileService_21", "wtc-wtbs-business"));
            }
            // A one-day range is written as one date via WTCDateUtils.format; longer ranges use
            // the localized from-to pattern with both ends.
            if (missPeriod.item1.isEqual(missPeriod.item2)) {
                dateInfo.add(WTCDateUtils.format(missPeriod.item1));
            } else {
                String getTo = String.format(Locale.ROOT, ResManager.loadKDString("%1$s至%2$s", "BillAttFileService_7", "wtc-wtbs-business"),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(Date.from(missPeriod.item1.atStartOfDay(zoneId).toInstant())),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(Date.from(missPeriod.item2.atStartOfDay(zoneId).toInstant()))
                );
                dateInfo.add(getTo);
            }
        }
        // The pieces are joined with the language's caesura separator and placed into the
        // no-period message.
        String fixInfo = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), dateInfo);
        String errorInfo = ResManager.loadKDString("{0}没有考勤期间，请调整时间或设置考勤期间。", "BillAttFileService_8", "wtc-wtbs-business");
        return MessageFormat.format(errorInfo, fixInfo);
    }


    private void setAfter(BillPeriodInfoResp resp, Integer afterVerify, Set<LocalDate> needVerifyDate, List<PeriodEntryBaseModel> periodEntryBaseModelsAfter) {
        // Make-up check: only dates strictly before today are tested, and the check passes when
        // there are none.
        LocalDate now = LocalDate.now();
        List<LocalDate> afterDate = needVerifyDate.stream().filter(nv -> nv.isBefore(now)).collect(Collectors.toList());
        if (WTCCollections.isEmpty(afterDate)) {
            resp.setAfterPeriodCheck(true);
            return;
        }

        boolean checkResult = true;
        for (LocalDate localDate : afterDate) {
            // With after = 2, a date two periods before today's period has offset -2 and passes,
            // while one three periods back gives -3 and fails; the first failure stops the loop.
            int offSet = getOffSet(localDate, periodEntryBaseModelsAfter);
            //补提的偏移量应该为负数
            checkResult = -afterVerify <= offSet;
            if (!checkResult) {
                break;
            }
        }
        resp.setAfterPeriodCheck(checkResult);
    }

    private void setAdvance(BillPeriodInfoResp resp, Integer afterVerify, Set<LocalDate> needVerifyDate, List<PeriodEntryBaseModel> periodEntryBaseModelsAfter) {
        // Advance check: dates from today on must lie at least the configured number of periods
        // after today's period; with no such dates it passes.
        LocalDate now = LocalDate.now();
        List<LocalDate> advDate = needVerifyDate.stream().filter(nv -> !nv.isBefore(now)).collect(Collectors.toList());
        if (WTCCollections.isEmpty(advDate)) {
            resp.setAdvancePeriodCheck(true);
            return;
        }

        boolean checkResult = true;
        for (LocalDate localDate : advDate) {
            int offSet = getOffSet(localDate, periodEntryBaseModelsAfter);
            // With a value of 1, a date in today's period (offset 0) fails and one in the next
            // period (offset 1) passes.
            checkResult = afterVerify <= offSet;
            if (!checkResult) {
                break;
            }
        }
        resp.setAdvancePeriodCheck(checkResult);
    }

    private void setMaxAdvance(BillPeriodInfoResp resp, Integer afterVerify, Set<LocalDate> needVerifyDate, List<PeriodEntryBaseModel> periodEntryBaseModelsAfter) {
        LocalDate now = LocalDate.now();
        // Maximum-advance check over the same dates from today on, bounding how far ahead they may
        // lie.
        List<LocalDate> maxAdvDate = needVerifyDate.stream().filter(nv -> !nv.isBefore(now)).collect(Collectors.toList());
        if (WTCCollections.isEmpty(maxAdvDate)) {
            resp.setMaxAdvancePeriodCheck(true);
            return;
        }

        boolean checkResult = true;
        for (LocalDate localDate : maxAdvDate) {
            int offSet = getOffSet(localDate, periodEntryBaseModelsAfter);
            // With a value of 3, offsets up to 3 pass and a date four periods ahead fails; as in
            // the other checks, the first failure ends the loop.
            checkResult = afterVerify >= offSet;
            if (!checkResult) {
                break;
            }
        }
        resp.setMaxAdvancePeriodCheck(checkResult);
    }

    /**
     * 计算校验日期所在期间与今天所在期间的下标差。
     *
     * @param verifyDate            校验日期
     * @param periodEntryBaseModels 期间分录
     * @return 校验日期所在期间下标减去今天所在期间下标
     */
    private int getOffSet(LocalDate verifyDate, List<PeriodEntryBaseModel> periodEntryBaseModels) {
        // Scans every entry; if ranges overlap, the last matching index wins for each date.
        LocalDate now = LocalDate.now();
        int verifyIndex = -1;
        int nowDateIndex = -1;
        for (int index = 0; index < periodEntryBaseModels.size(); index++) {
            PeriodEntryBaseModel periodEntryBaseModel = periodEntryBaseModels.get(index);
            LocalDate startDate = periodEntryBaseModel.getStartDate();
            LocalDate endDate = periodEntryBaseModel.getEndDate();
            if (startDate == null || endDate == null) {
                throw new KDBizException(ResManager.loadKDString("考勤期间的startDate、endDate 不能为空，请联系管理员。", "BillAttFileService_12", "wtc-wtbs-business"));
            }
            if (WTCDateUtils.betweenTimeEquals(WTCDateUtils.toDate(verifyDate), WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate))) {
                verifyIndex = index;
            }
            if (WTCDateUtils.betweenTimeEquals(WTCDateUtils.toDate(now), WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate))) {
                nowDateIndex = index;
            }
        }
        // Positions are list indexes, so the entries must be in period order for the difference to
        // count periods. Today at index 2 and the date at index 5 give 3; a date or today found in
        // no entry keeps -1.
        return verifyIndex - nowDateIndex;
    }

    /**
     * 获取补提、提前的考勤期间以及缺失的期间。
     *
     * @param needVerifyDate           需要校验的日期（升序）。
     * @param dateAndPeriodInfo        日期和期间信息。
     * @param periodEntryBaseModelMap 期间id和期间分录。
     * @return 补提期间分录、提前期间分录、缺失期间
     */
    private Tuple3<List<PeriodEntryBaseModel>, List<PeriodEntryBaseModel>, List<Tuple2<LocalDate, LocalDate>>>
    getAfterAndAdvMissPeriod(List<LocalDate> needVerifyDate, Map<LocalDate, Tuple<Long, Long>> dateAndPeriodInfo, Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelMap) {
        // needVerifyDate must be sorted and non-empty. Only its first and last dates are looked
        // up, and each span from them to today is checked as a whole.
        LocalDate localDateStart = needVerifyDate.get(0);
        LocalDate localDateEnd = needVerifyDate.get(needVerifyDate.size() - 1);
        List<Tuple2<LocalDate, LocalDate>> missPeriod = new ArrayList<>(10);
        //补提 和 提前的期间数据，在验证提前和补提的时候使用。
        List<PeriodEntryBaseModel> periodEntryBaseModelsAfter = Collections.emptyList();
        LocalDate now = LocalDate.now();
        // Make-up side: when the earliest date is before today, the span from it to today must be
        // covered by the entry list of that date's period.
        if (localDateStart.isBefore(now)) {
            // A date absent from the map is treated as a data error. A key present with a null
            // tuple means no period, and the whole span up to today is missing.
            if (!dateAndPeriodInfo.containsKey(localDateStart)) {
                throw new KDBizException(ResManager.loadKDString("数据错误，dateAndPeriodInfo数据没有查询到日期数据，请联系管理员。", "BillAttFileService_10", "wtc-wtbs-business"));
            }
            Tuple<Long, Long> after = dateAndPeriodInfo.get(localDateStart);
            if (after == null) {
                missPeriod.add(new Tuple2<>(localDateStart, now));
            } else {
                // The tuple's value selects the entry list, which is also returned for setAfter.
                periodEntryBaseModelsAfter = periodEntryBaseModelMap.get(after.getValue());
                missPeriod.addAll(getMissingPeriod(localDateStart, now, periodEntryBaseModelsAfter));
            }
        }
        List<PeriodEntryBaseModel> periodEntryBaseModelsAdv = Collections.emptyList();
        // Advance side: when the latest date is today or later, the span from today to it is
        // checked the same way with its own entry list.
        if (!localDateEnd.isBefore(now)) {
            if (!dateAndPeriodInfo.containsKey(localDateEnd)) {
                throw new KDBizException(ResManager.loadKDString("数据错误，dateAndPeriodInfo数据没有查询到日期数据，请联系管理员。", "BillAttFileService_10", "wtc-wtbs-business"));
            }
            Tuple<Long, Long> advance = dateAndPeriodInfo.get(localDateEnd);
            if (advance == null) {
                missPeriod.add(new Tuple2<>(now, localDateEnd));
            } else {
                periodEntryBaseModelsAdv = periodEntryBaseModelMap.get(advance.getValue());
                missPeriod.addAll(getMissingPeriod(now, localDateEnd, periodEntryBaseModelsAdv));
            }
        }
        return new Tuple3<>(periodEntryBaseModelsAfter, periodEntryBaseModelsAdv, missPeriod);
    }

    /**
     * 从考勤期间数据缺失当时间段，如果该段时间有一部分在考勤期间内，则把期间内的部分去除。
     */
    private List<Tuple2<LocalDate, LocalDate>> getMissingPeriod(LocalDate startDate, LocalDate endDate, List<PeriodEntryBaseModel> periodEntryBaseModels) {
        List<Tuple2<LocalDate, LocalDate>> result = new ArrayList<>(10);
        // A null entry list is treated as empty, which reports the whole span as missing.
        periodEntryBaseModels = periodEntryBaseModels == null ? Collections.emptyList() : periodEntryBaseModels;
        List<PeriodEntryBaseModel> afterFilter = new ArrayList<>(16);
        // 开始日期在期间内，结束日期在期间内，期间包含开始和结束日期，把期间过滤出来。
        Date startDateToDate = WTCDateUtils.toDate(startDate);
        Date endDateToDate = WTCDateUtils.toDate(endDate);
        // Keeps entries that overlap the span: either span end lies inside the entry, or either
        // entry end lies inside the span, which also catches an entry fully inside the span.
        for (PeriodEntryBaseModel periodEntryBaseModel : periodEntryBaseModels) {
            LocalDate startDateFirst = periodEntryBaseModel.getStartDate();
            LocalDate endDateFirst = periodEntryBaseModel.getEndDate();
            if (startDateFirst == null || endDateFirst == null) {
                throw new KDBizException(ResManager.loadKDString("考勤期间的startDate、endDate 不能为空，请联系管理员。", "BillAttFileService_12", "wtc-wtbs-business"));
            }
            Date start = WTCDateUtils.toDate(startDateFirst);
            Date end = WTCDateUtils.toDate(endDateFirst);
            if (WTCDateUtils.betweenTimeEquals(startDateToDate, start, end) || WTCDateUtils.betweenTimeEquals(endDateToDate, start, end)
                    || WTCDateUtils.betweenTimeEquals(start, startDateToDate, endDateToDate) || WTCDateUtils.betweenTimeEquals(end, startDateToDate, endDateToDate)) {
                afterFilter.add(periodEntryBaseModel);
            }
        }
        // No overlapping entry means the whole span is missing.
        if (WTCCollections.isEmpty(afterFilter)) {
            result.add(new Tuple2<>(startDate, endDate));
            return result;
        }

        // The walk treats the kept entries as ordered by start date and records a gap before the
        // first entry, between non-adjacent entries, and after the last.
        PeriodEntryBaseModel periodEntryBaseModelFirst = afterFilter.get(0);
        LocalDate startDateFirst = periodEntryBaseModelFirst.getStartDate();
        LocalDate endDateFirst = periodEntryBaseModelFirst.getEndDate();
        if (startDateFirst == null || endDateFirst == null) {
            throw new KDBizException(ResManager.loadKDString("考勤期间的startDate、endDate 不能为空，请联系管理员。", "BillAttFileService_12", "wtc-wtbs-business"));
        }
        if (startDate.isBefore(startDateFirst)) {
            //开始日期在考勤期间外，开始到期间即可
            result.add(new Tuple2<>(startDate, startDateFirst.plusDays(-1)));
        }
        LocalDate endTmp = endDateFirst;
        if (afterFilter.size() > 1) {
            for (int index = 1; index < afterFilter.size(); index++) {
                PeriodEntryBaseModel periodEntryBaseModel = afterFilter.get(index);
                LocalDate startDatePeriod = periodEntryBaseModel.getStartDate();
                LocalDate endDatePeriod = periodEntryBaseModel.getEndDate();
                if (startDatePeriod == null || endDatePeriod == null) {
                    throw new KDBizException(ResManager.loadKDString("考勤期间的startDate、endDate 不能为空，请联系管理员。", "BillAttFileService_12", "wtc-wtbs-business"));
                }
                // A gap exists when an entry does not start the day after the previous one ended,
                // and its end is capped at endDate. A span of day 1–31 with entries day 5–15 and
                // day 20–40 gives day 1–4 and day 16–19, with no tail because day 40 is not before
                // day 31.
                if (!endTmp.plusDays(1).isEqual(startDatePeriod)) {
                    LocalDate sub = startDatePeriod.plusDays(-1);
                    LocalDate lastEndDesc = sub.isAfter(endDate) ? endDate : sub;
                    result.add(new Tuple2<>(endTmp.plusDays(1), lastEndDesc));
                }
                endTmp = endDatePeriod;
            }
        }
        if (endTmp.isBefore(endDate)) {
            result.add(new Tuple2<>(endTmp.plusDays(1), endDate));
        }
        return result;
    }

    /**
     * 升序排序。
     *
     * @param dates 需要排序的日期。
     * @return 升序日期列表
     */
    private List<LocalDate> sortAsc(Set<LocalDate> dates) {
        // Null dates compare as the minimum end date, so they sort first; the result is a new
        // mutable list.
        return dates.stream().sorted((o1, o2) -> {
            o1 = o1 == null ? WTCDateUtils.toLocalDate(WTCDateUtils.getMinEndDate()) : o1;
            o2 = o2 == null ? WTCDateUtils.toLocalDate(WTCDateUtils.getMinEndDate()) : o2;
            return o1.compareTo(o2);
        }).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * 记录日志，方便排错。
     *
     * @param dateListMap 查询的人和日期
     * @param log         日志
     */
    public static void getQueryLog(Map<Long, List<LocalDate>> dateListMap, Log log) {
        // Serializes the whole map only at debug level; a failure while building the JSON is
        // logged as a warning and swallowed so logging never breaks the caller.
        try {
            if (log.isDebugEnabled()) {
                log.debug("getQueryLog dateListMap = {} ", JSON.toJSONString(dateListMap));
            }
        } catch (Exception ex) {
            log.warn("make getBillPeriodKeyInfoLog info error");
        }
    }

    /**
     * 记录日志，方便排错。
     *
     * @param checkResult 考勤期间查询结果
     * @param log         日志
     */
    public static void getBillPeriodKeyInfoLog(PeriodBillCheckResult checkResult, Log log) {
        // Everything is wrapped in try/catch, so a failure while logging, such as a null entry map
        // reaching keySet, only produces a warning.
        try {
            if (log == null) {
                return;
            }
            // Returns early unless the given log has debug enabled, so even the info lines below
            // are written only in debug mode.
            if (!log.isDebugEnabled()) {
                return;
            }
            if (checkResult == null) {
                log.info("PeriodBillCheckResult is null");
                return;
            }
            // The full JSON dumps also depend on this class's own logger being at debug level.
            if (LOG.isDebugEnabled()) {
                log.debug("debug info >>>>>> getPersonToDateToPeriodEntryTupleMap = {} ", JSON.toJSONString(checkResult.getPersonToDateToPeriodEntryTupleMap()));
                log.debug("debug info >>>>>> PeriodBillCheckResult_keySet = {} ", JSON.toJSONString(checkResult));
            }
            Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelMap = checkResult.getPeriodEntryBaseModelList();
            Set<Long> keySet = periodEntryBaseModelMap.keySet();
            log.info("periodEntryBaseModelList_keySet = {}", keySet);
            Map<Long, Map<LocalDate, Tuple<Long, Long>>> personData = checkResult.getPersonToDateToPeriodEntryTupleMap();
            if (personData == null) {
                log.info("personData is null");
                return;
            }
            // Lists every person and date whose tuple is null; getAfterAndAdvMissPeriod reports
            // the span from such a date as having no period.
            for (Map.Entry<Long, Map<LocalDate, Tuple<Long, Long>>> longMapEntry : personData.entrySet()) {
                Map<LocalDate, Tuple<Long, Long>> value = longMapEntry.getValue();
                for (Map.Entry<LocalDate, Tuple<Long, Long>> localDateTupleEntry : value.entrySet()) {
                    if (localDateTupleEntry.getValue() == null) {
                        log.info("Map<LocalDate, Tuple<Long, Long>>> is null,personId = {},LocalDate = {}",
                                longMapEntry.getKey(), localDateTupleEntry.getKey());
                    }
                }
            }
        } catch (Exception ex) {
            log.warn("make getBillPeriodKeyInfoLog info error");
        }
    }
}
