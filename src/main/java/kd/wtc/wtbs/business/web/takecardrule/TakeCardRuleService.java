/*
 * Works out, for each shift-date record, the time window in which card punches are scanned, using
 * the take-card rule versions in force on the record's split date. setTakeCardScope validates the
 * input, gathers the distinct rule business ids and the earliest and latest split dates, and loads
 * all candidate rule rows in one query through getRuleScope and getQFilters. For each record it
 * keeps the rows of its own rule and narrows them with getSeqHisDyByDate, sorted by time sequence.
 * It then writes the start and end scope dates back into the record. Any missing or mismatched
 * data aborts the whole batch with a KDBizException.
 */
package kd.wtc.wtbs.business.web.takecardrule;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.takecardrule.ShiftDateVo;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtbd.common.enums.TakeCardRuleRefDayEnum;

/**
 * 取卡规则服务
 */
public class TakeCardRuleService {


    private static final Log LOG = LogFactory.getLog(TakeCardRuleService.class);


    /**
     * 设置取卡扫描范围
     *
     * @param shiftDateVo 班次日期信息
     */
    public static void setTakeCardScope(List<ShiftDateVo> shiftDateVo) {
        // Validation runs first, so every record below has a non-zero rule id, a non-empty
        // offNonPlan flag, a belong date and a split date; an empty list throws here.
        verifyShiftDateVos(shiftDateVo);

        Set<Long> ruleBidSet = shiftDateVo.stream().map(ShiftDateVo::getRuleBid).collect(Collectors.toSet());
        Date minSplitDate = null;
        Date maxSplitDate = null;
        // The minimum and maximum split dates bound one date range used to query all rule versions
        // at once; split dates on day 3 and day 10 query the versions overlapping days 3 to 10.
        Optional<Date> minOptional = shiftDateVo.stream().filter(object -> object.getSplitDate() != null)
                .map(ShiftDateVo::getSplitDate).distinct().min(Date::compareTo);
        if (minOptional.isPresent()){
            minSplitDate = minOptional.get();
        }
        Optional<Date> maxOptional = shiftDateVo.stream().filter(object -> object.getSplitDate() != null)
                .map(ShiftDateVo::getSplitDate).distinct().max(Date::compareTo);
        if (maxOptional.isPresent()){
            maxSplitDate = maxOptional.get();
        }
        DynamicObject[] ruleScopeDys = getRuleScope(ruleBidSet, minSplitDate, maxSplitDate);
        if(LOG.isDebugEnabled()){
            LOG.debug("TakeCardRuleService.setTakeCardScope ruleBidSet={}, minSplitDate={},maxSplitDate={},dynbamicObject.length={}",
                    ruleBidSet, minSplitDate, maxSplitDate, ruleScopeDys.length);
        }
        // This one message is used for every failure to find a matching rule version.
        String tip = ResManager.loadKDString("班次数据无法匹配取卡规则。请检查取卡规则的生效时间应早于班次的生效时间。",
                "TakeCardRuleService_0", "wtc-wtbs-business", new Object[0]);
        for (ShiftDateVo shiftDate : shiftDateVo) {

            Long ruleBid = shiftDate.getRuleBid();

            // Collects the loaded rows whose boid equals this record's rule id; the list is
            // pre-sized so it can hold every loaded row.
            List<DynamicObject> ruleList = Lists.newArrayListWithExpectedSize(ruleScopeDys.length);

            for (DynamicObject dy : ruleScopeDys) {
                long ruleBoId = dy.getLong("boid");

                if(LOG.isDebugEnabled()){
                    LOG.debug("TakeCardRuleService.setTakeCardScope ruleBoIdStr = {},ruleBid = {},match= {}",
                            ruleBoId, ruleBid, String.valueOf(ruleBid));
                }
                // ruleBid is checked for null before it is unboxed for the comparison with the
                // primitive boid.
                if (ruleBid != null && ruleBoId == ruleBid) {
                    ruleList.add(dy);
                }
            }

            if (CollectionUtils.isEmpty(ruleList)) {
                LOG.warn("TakeCardRuleService.setTakeCardScope ruleList is empty");
                throw new KDBizException(tip);
            }

            // Keeps only the rows whose bsed to bsled interval contains the split date and sorts
            // them by entry time sequence; an empty result means no version of the rule is in
            // force on that day.
            List<DynamicObject> filterRuleList = getSeqHisDyByDate(shiftDate.getRuleBid(), shiftDate.getSplitDate(), ruleList);
            if (CollectionUtils.isEmpty(filterRuleList)) {
                LOG.info("TakeCardRuleService.setTakeCardScope filterRuleList is empty");
                throw new KDBizException(tip);
            }

            // Rejects the record when its offNonPlan flag and the first row's isoff flag disagree:
            // "true" requires an isoff rule, and any other value requires a rule that is not off.
            if (HRStringUtils.equals("true", shiftDate.getOffNonPlan()) && !filterRuleList.get(0).getBoolean("isoff")
                    || !HRStringUtils.equals("true", shiftDate.getOffNonPlan()) && filterRuleList.get(0).getBoolean("isoff")) {
                String errorShiftInfo = ResManager.loadKDString("排班或班次数据错误", "TakeCardRuleService_1",
                        "wtc-wtbs-business", new Object[0]);
                LOG.error("TakeCardRuleService.verifyShiftDateVos error={}", "shift and rule do not match");
                throw new KDBizException(errorShiftInfo);
            }

            // Off or non-planned days take their window from the rule header rather than from
            // working times.
            if (HRStringUtils.equals("true", shiftDate.getOffNonPlan())) {
                Optional<DynamicObject> eleFromList = WTCCollectionIndexUtil.getEleFromList(filterRuleList, 0);
                if (!eleFromList.isPresent()) {
                    LOG.info("TakeCardRuleService.setTakeCardScope filterRuleList is empty");
                    throw new KDBizException(tip);
                }
                DynamicObject dynamicObject = eleFromList.get();
                Date belongDate = shiftDate.getBelongDate();

                // Both ends start from the belong date. The start moves back one day only when
                // offrefdaystart refers to the previous day, and the end moves forward one day
                // only when offrefdayend refers to the next day. The second offsets are then
                // added: a previous-day start with takecardstarttime 79200 gives the belong date
                // minus one day plus 22 hours.
                Date cardPointStartDate = belongDate;
                Date cardPointEndDate = belongDate;
                if (HRStringUtils.equals(TakeCardRuleRefDayEnum.PREVIOUS_DAY.refDay, dynamicObject.getString("offrefdaystart"))) {
                    cardPointStartDate = HRDateTimeUtils.addDay(cardPointStartDate, -1L);
                }
                if (HRStringUtils.equals(TakeCardRuleRefDayEnum.NEXT_DAY.refDay, dynamicObject.getString("offrefdayend"))) {
                    cardPointEndDate = HRDateTimeUtils.addDay(cardPointEndDate, 1L);
                }

                // 设置取卡扫描点的开始结束时间
                shiftDate.setStartScopeDate(HRDateTimeUtils.addSecond(cardPointStartDate, dynamicObject.getInt("takecardstarttime")));
                shiftDate.setEndScopeDate(HRDateTimeUtils.addSecond(cardPointEndDate, dynamicObject.getInt("takecardendtime")));
                // Skips the working-day calculation below.
                continue;
            }

            // On a working day the window opens sbeforescope minutes before work start, read from
            // the row with the lowest time sequence, and closes eafterscope minutes after work
            // end, read from the row with the highest. Work from 09:00 to 18:00 with values 30 and
            // 60 gives 08:30 to 19:00.
            int sBeforeScope = filterRuleList.get(0).getInt("wtbd_tcardruleentry.sbeforescope");
            int eAfterScope = filterRuleList.get(filterRuleList.size() - 1).getInt("wtbd_tcardruleentry.eafterscope");

            Date workStartDate = shiftDate.getWorkStartDate();
            Date workEndDate = shiftDate.getWorkEndDate();

            // Without both the work start and the work end no window can be built, so the whole
            // call fails.
            if (workStartDate != null && workEndDate != null) {
                shiftDate.setStartScopeDate(HRDateTimeUtils.addMinute(workStartDate, -sBeforeScope));
                shiftDate.setEndScopeDate(HRDateTimeUtils.addMinute(workEndDate, eAfterScope));
            } else {
                LOG.warn("TakeCardRuleService.setTakeCardScope workStartDate or workEndDate is null");
                throw new KDBizException(ResManager.loadKDString("排班数据班次定义数据问题。",
                        "TakeCardRuleService_2", "wtc-wtbs-business", new Object[0]));
            }
        }

    }


    /**
     * Fails with one generic error when the list is null or empty, or when any record lacks a rule
     * id (or has 0), an offNonPlan flag, a belong date or a split date. The failing record is
     * written as JSON only at debug level.
     */
    private static void verifyShiftDateVos(List<ShiftDateVo> shiftDateVos) throws KDBizException{
        String errorShiftInfo = ResManager.loadKDString("排班或班次数据错误", "TakeCardRuleService_1",
                "wtc-wtbs-business", new Object[0]);
        if (CollectionUtils.isEmpty(shiftDateVos)) {
            LOG.error("TakeCardRuleService.verifyShiftDateVos shiftDateVos is empty");
            throw new KDBizException(errorShiftInfo);
        }

        for (ShiftDateVo dutyDateInfo : shiftDateVos) {
            if (dutyDateInfo.getRuleBid() == null || dutyDateInfo.getRuleBid() == 0 || HRStringUtils.isEmpty(dutyDateInfo.getOffNonPlan())
                    || dutyDateInfo.getBelongDate() == null || dutyDateInfo.getSplitDate() == null) {
                if(LOG.isDebugEnabled()){
                    LOG.debug("dutyDateInfo={}", JSON.toJSON(dutyDateInfo));
                }
                LOG.error("TakeCardRuleService.verifyShiftDateVos error={}", "illegal params to invoke verifyDutyDateInfos");
                throw new KDBizException(errorShiftInfo);
            }
        }

    }

    /**
     * 获取取卡范围
     *
     * @return 取卡规则数据
     */
    private static DynamicObject[] getRuleScope(Collection<Long> ruleBidList, Date startDate, Date endDate) {
        // Reads raw rows of wtbd_takecardrule with the header fields, the version range bsed and
        // bsled, and the entry fields sbeforescope, eafterscope and timeseq, so the later steps
        // need no further query.
        QFilter[] qFilters = getQFilters(ruleBidList, startDate, endDate);

        HRBaseServiceHelper ruleServiceHelper = new HRBaseServiceHelper("wtbd_takecardrule");
        return ruleServiceHelper.queryOriginalArray("offrefdaystart,offrefdayend,id,isoff,takecardstarttime,takecardendtime,boid,bsed,bsled,wtbd_tcardruleentry.sbeforescope,wtbd_tcardruleentry.eafterscope,wtbd_tcardruleentry.timeseq",
                qFilters);
    }

    /**
     * 过滤条件组装
     *
     * @return QFilter[]
     */
    private static QFilter[] getQFilters(Collection<Long> ruleBidList, Date startDate, Date endDate) {

        // Passes two filters to the query: the validity filter on the rule business ids, and a
        // date filter on the bsed and bsled columns built from the earliest and latest split
        // dates.
        QFilter qFilter = WTCHisServiceHelper.validQFilterByBoNoStatus(ruleBidList);

        QFilter dateQFilter = WTCHisServiceHelper.getDateQFilter(startDate, endDate, "bsed", "bsled");

        return new QFilter[]{qFilter, dateQFilter};
    }


    /**
     * 按boId和日期筛选有效的历史版本并排序
     *
     * @param boId       boId
     * @param time       需落在版本生效区间内的日期
     * @param allShiftDy 待筛选的取卡规则数据
     * @return List<DynamicObject>
     */
    private static List<DynamicObject> getSeqHisDyByDate(Object boId, Date time, List<DynamicObject> allShiftDy) {
        List<DynamicObject> dynamicObjectList = new ArrayList<>();
        for (DynamicObject dy : allShiftDy) {
            // 保留boId相同且生效区间包含该日期的数据
            Object boIdFromDy = dy.get("boid");
            Date startTime = dy.getDate("bsed");
            Date endTime = dy.getDate("bsled");
            // WTCDateUtils.betweenDay decides whether the split date falls inside the version's
            // bsed to bsled interval.
            if (boIdFromDy.equals(boId) && WTCDateUtils.betweenDay(time, startTime, endTime)) {
                dynamicObjectList.add(dy);
            }
        }
        // 按时段序号排序
        return dynamicObjectList.stream().sorted(Comparator.comparing(entry -> entry.getInt("wtbd_tcardruleentry.timeseq"))).collect(Collectors.toList());
    }




}
