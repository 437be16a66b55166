/*
 * Attaches to each bill entry's duty dates the plan history version in force on that date, and
 * serves those results by file and window or by bill and entry index. matchProcess collects the
 * distinct attendance file ids from the bill context and loads their plan schedule rows over the
 * context's overall date span. It then fetches the plan history versions behind those rows and
 * walks every entry's duty infos, picking a version per date. It reads the duty dates already
 * stored on the entries, so it relies on them having been filled in beforehand. It only ever sets
 * matchPlanDy and never clears it.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 方案-历史版本匹配
 */
public class UnifyEntryDutyPlanService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    private static final Log LOG = LogFactory.getLog(UnifyEntryDutyPlanService.class);


    public UnifyEntryDutyPlanService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        // A set, so each attendance file is queried once no matter how many bills it has.
        Set<Long> attIds = getBillInfoContext().getBillResult().stream()
                .map(UnifyBillResult::getAttFileBoId)
                .collect(Collectors.toSet());
        // The guard keeps the JSON serialization off the path when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("UnifyEntryDutyPlanService.matchProcess> 方案，boid集合为{}", JSON.toJSONString(attIds));
        }
        // The schedule config comes from the bill type and also names the plan reference field
        // that setHisPlanToDutyInfo reads.
        AttFileScheduleConfig attFileScheduleConfig = getOperator().getUnifyBillEnum().getAttFileScheduleEnum();
        // One query spans the earliest to latest date across all bills, so rows outside a given
        // entry's dates are fetched too and are filtered per duty date later.
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setFileBoIdSet(attIds);
        //取出所有人最小开始日期到最大结束日期
        queryParam.setStartDate(getBillInfoContext().getUnifyBillCommonInfo().getMinDate());
        queryParam.setEndDate(getBillInfoContext().getUnifyBillCommonInfo().getMaxDate());
        AttFileScheduleServiceImpl attFileImpl = new AttFileScheduleServiceImpl();
        Map<Long, List<DynamicObject>> attFileFilePlanDys = attFileImpl.queryAttFileSchedule(attFileScheduleConfig, queryParam);


        if (LOG.isDebugEnabled()) {
            LOG.debug("UnifyEntryDutyPlanService.matchProcess> plan in attFile，scheduleEnum={},minTime = {},maxTime = {},集合key(档案id)为{}，size={}"
                    , attFileScheduleConfig
                    , getBillInfoContext().getUnifyBillCommonInfo().getMinDate()
                    , getBillInfoContext().getUnifyBillCommonInfo().getMaxDate()
                    , JSON.toJSONString(attFileFilePlanDys.keySet()), attFileFilePlanDys.size());
        }

        // History versions are keyed by attendance file id, the same key matchByAllHisPlanList
        // uses for the schedule rows.
        Map<Long, List<DynamicObject>> planDyByAttFilePlan = UnifyBillCommonHelper.getPlanDyByAttFilePlan(attFileFilePlanDys, getOperator());

        //匹配
        matchByAllHisPlanList(attFileFilePlanDys, planDyByAttFilePlan);

        long costEnd = System.currentTimeMillis();

        LOG.info("UnifyEntryDutyPlanService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd, costEnd - costStart);

    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchPlanInfo;
    }

    /**
     * 按档案和查询时间取归属日期对应的方案
     */
    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime,
                                                 Date dutyDateQueryEndTime) {
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null, getBillInfoContext().getBillResult());
        if (matchResult == null) {
            return Collections.emptyMap();
        }

        // A three-argument collect into a LinkedHashMap keeps the duty-date order and, unlike
        // Collectors.toMap, accepts duty dates whose matched plan is null. A repeated date keeps
        // the last plan, and the combiner runs only for parallel streams.
        return matchResult.stream().collect(LinkedHashMap::new, (map, info) -> map.put(info.getDutyDate(), info.getMatchPlanDy()), HashMap::putAll);
    }

    /**
     * 按单据id和分录序号取归属日期对应的方案
     */
    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        // Same conversion as the window-based overload; a null helper result becomes an empty map.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
        if (matchResult == null) {
            return Collections.emptyMap();
        }

        return matchResult.stream().collect(LinkedHashMap::new, (map, info) -> map.put(info.getDutyDate(), info.getMatchPlanDy()), HashMap::putAll);
    }

    /**
     * Each entry receives the schedule rows and history versions of its own bill's attendance
     * file; a file missing from either map is passed as null.
     */
    private void matchByAllHisPlanList(Map<Long, List<DynamicObject>> attFileFilePlanDys,
                                       Map<Long, List<DynamicObject>> hisPlanDys) {
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            Long attFileBoId = billServiceResult.getAttFileBoId();
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
                setHisPlanToDutyInfo(hisPlanDys.get(attFileBoId), attFileFilePlanDys.get(attFileBoId), billServiceEntryResult, attFileBoId);
            }
        }
    }

    /**
     * 设置历史版本方案到DutyInfo上
     *
     * @param hisPlanDys             方案历史版本
     * @param attFileFilePlanDys     档案方案
     * @param billServiceEntryResult 单据分录结果
     * @param attFileBoId            档案boid
     */
    private void setHisPlanToDutyInfo(List<DynamicObject> hisPlanDys, List<DynamicObject> attFileFilePlanDys, UnifyBillEntryResult billServiceEntryResult, Long attFileBoId) {
        AttFileScheduleConfig attFileScheduleConfig = getOperator().getUnifyBillEnum().getAttFileScheduleEnum();
        for (UnifyBillDutyInfoResult billDutyDateCheckInfo : billServiceEntryResult.getDutyInfos()) {
            Date queryDate = billDutyDateCheckInfo.getDutyDate();
            if (LOG.isDebugEnabled()) {
                LOG.debug("UnifyEntryDutyPlanService.setHisPlanToDutyInfo> " +
                        "档案id:{}，时间：{}", attFileBoId, queryDate);
            }
            //没有历史版本时不赋值历史方案
            if (CollectionUtils.isEmpty(hisPlanDys)) {
                continue;
            }
            // Every schedule row covering the date is checked and the loop does not stop on a hit,
            // so when several rows qualify, the last matching one wins.
            DynamicObject matchPlan = null;

            //找到对应boid中的方案
            for (DynamicObject attFileFilePlanDy : attFileFilePlanDys) {
                // A row applies when the duty date falls between its start and end dates by day.
                // Example: with rows spanning days 1–15 and 16–30, a duty date on day 20 only
                // tests the second row.
                if (!WTCDateUtils.betweenDay(queryDate, attFileFilePlanDy.getDate("startdate"), attFileFilePlanDy.getDate("enddate"))) {
                    continue;
                }
                // The plan's id is read through the reference field named by the schedule config
                // key followed by ".id".
                long attPlanBoId = attFileFilePlanDy.getLong(WTCStringUtils.joinStr(attFileScheduleConfig.getKey(), ".", "id"));
                // This is the history version of that plan in force on the duty date; if there is
                // none, this row contributes nothing.
                DynamicObject seqHisDyByDate = UnifyBillCommonHelper.getSeqHisDyByDate(attPlanBoId, queryDate, hisPlanDys);
                if (seqHisDyByDate == null) {
                    continue;
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("UnifyEntryDutyPlanService.setHisPlanToDutyInfo> 获取历史版本的方案pkId = {}", seqHisDyByDate.getPkValue());
                }
                //历史版本的boid需与档案方案的boid一致
                long boidOfAttFilePlan = attPlanBoId;
                long boidOfHisPlan = WTCDynamicObjectUtils.getBaseDataId(seqHisDyByDate, "boid");
                // A version whose boid differs is ignored, leaving any match from an earlier row
                // in place.
                if (boidOfAttFilePlan == boidOfHisPlan) {
                    matchPlan = seqHisDyByDate;
                }
            }
            //遍历之后，如果匹配到了，就赋值
            if (matchPlan != null) {
                // When nothing matched, the duty info keeps its previous plan instead of being
                // cleared.
                billDutyDateCheckInfo.setMatchPlanDy(matchPlan);
            }
        }
    }
}
