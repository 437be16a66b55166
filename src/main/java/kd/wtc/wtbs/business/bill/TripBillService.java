/*
 * Works out the effective time span of each entry of a batch of trip bills from one attendance
 * file's roster. A map of parsed shifts is built first, keyed by roster date and running from the
 * day before the start date through the end date. It is then shared by every bill. Each
 * non-cancelled entry gets its start and end from the shifts on or near its dates, or takes its
 * own dates when its start method is custom.
 */
package kd.wtc.wtbs.business.bill;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.tp.TpBillEntryEntityValidVo;
import kd.wtc.wtbs.common.model.bill.tp.TpBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.tp.TpBillParseParam;
import kd.wtc.wtbs.common.model.bill.tp.TpBillVo;
import kd.wtc.wtbs.common.model.bill.tp.TpBillWithTimeVo;
import kd.wtc.wtbs.common.model.bill.tp.TpEntryValidTimeVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftParseVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class TripBillService {

    private static final Log LOG = LogFactory.getLog(TripBillService.class);

    /**
     * The holder class is loaded only when getInstance first runs, so the single shared instance
     * is created lazily on that call.
     */
    private static class Instance {
        private static TripBillService TripBillService = new TripBillService();
    }

    public static TripBillService getInstance() {
        return Instance.TripBillService;
    }


    /**
     * 根据排班计算外勤单相关数据
     *
     * @param params      排班计算外勤单的入参，包含排班结果、单据数据、计算范围等
     * @return List<TpBillWithTimeVo>        解析后的结果列表
     */
    public List<TpBillWithTimeVo> parseTpBillByShifts(TpBillParseParam params) {
        LOG.info("parseTpBillByShifts begin , params :{}", params);

        // An empty or null bill list returns an immutable empty list before any shift is read.
        List<TpBillVo> vaBillVos = params.getTpBillVos();
        if (CollectionUtils.isEmpty(vaBillVos)) {
            return Collections.emptyList();
        }
        // 获取外勤数据匹配排班计算范围，前一天的排班也要获取，因为前一天的跨天班次可能影响本天的外勤
        Map<Date, ShiftParseVo> shiftMap = Maps.newHashMapWithExpectedSize(16);
        DutyShiftResponse dutyShiftResponse = params.getDutyShiftResponse();
        // The range starts one day early so that a cross-day shift from the day before the start
        // is parsed and can bound the first requested day.
        Date prevDate = WTCDateUtils.addDays(params.getStartDate(), -1);
        LOG.info("toShiftParseVo begin.");
        // Both ends are inclusive. For a start on day 10 and an end on day 12, days 9, 10, 11 and
        // 12 are parsed, which makes four calls.
        for (Date date = WTCDateUtils.getDayStart(prevDate); !date.after(params.getEndDate()); date = WTCDateUtils.addDays(date, 1)) {
            ShiftParseVo vo = toShiftParseVo(dutyShiftResponse, date, params.getAttFileBoId(), params.isExpandOffNonPlan());
            // A day with no duty shift or no shift history yields null and is left out, so the map
            // can have gaps that the entry parsing steps over.
            if (vo == null) {
                continue;
            }
            // The key is the duty shift's roster date, not the loop date. Entry lookups use exact
            // Date equality, so entry dates must carry the same time of day as roster dates.
            shiftMap.put(vo.getRosterDate(), vo);
        }
        List<TpBillWithTimeVo> results = Lists.newArrayListWithExpectedSize(vaBillVos.size());
        for (TpBillVo vaBillVo : vaBillVos) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("parse tpBillVo:{}", vaBillVo);
            }
            TpBillWithTimeVo billWithTimeVo = new TpBillWithTimeVo();
            // The result is added before its fields are set, so every input bill gets exactly one
            // result even when all its entries are cancelled.
            results.add(billWithTimeVo);
            billWithTimeVo.setId(vaBillVo.getId());
            billWithTimeVo.setBillNo(vaBillVo.getBillNo());
            billWithTimeVo.setAttFileBoId(vaBillVo.getAttFileBoId());
            billWithTimeVo.setEmployeeId(vaBillVo.getEmployeeId());
            billWithTimeVo.setAttFileVid(vaBillVo.getAttFileVid());
            billWithTimeVo.setParentId(vaBillVo.getParentId());
            List<TpBillEntryEntityVo> entryEntities = vaBillVo.getEntryEntities();
            List<TpBillEntryEntityValidVo> vos = parseTpBillEntries(entryEntities, shiftMap);
            billWithTimeVo.setEntryEntities(vos);
        }
        LOG.info("parseTpBillByShifts success.");
        return results;
    }

    /**
     * Returns null when the day has no duty shift or no shift history. Otherwise it returns the
     * roster date and off-non-plan flag, plus start, end and middle times when those are computed.
     */
    private ShiftParseVo toShiftParseVo(DutyShiftResponse shiftResponse, Date date,
                                        long attFileBoId, boolean expandOffNonPlan) {
        Optional<DutyShift> dutyShiftOption = shiftResponse.getDutyShift(attFileBoId, date);
        ShiftParseVo vo = null;
        if (dutyShiftOption.isPresent()) {
            // If the previous day has no usable shift, the roster date itself is passed as the
            // lower bound for the current shift's start.
            Date prevEndDate = date;
            Optional<DutyShift> prevDutyShiftOption = shiftResponse.getDutyShift(attFileBoId, WTCDateUtils.addDays(date, -1));
            if (prevDutyShiftOption.isPresent()) {
                DutyShift prevDutyShift = prevDutyShiftOption.get();
                Optional<Shift> prevShiftHis = shiftResponse.getCurrShiftHis(attFileBoId, WTCDateUtils.addDays(date, -1));
                if (prevShiftHis.isPresent()) {
                    Shift prevShift = prevShiftHis.get();
                    // An off-non-plan previous shift never narrows the bound. This holds even when
                    // expandOffNonPlan is set.
                    if (!prevShift.getOffNonPlan()) {
                        prevEndDate = ShiftParseUtil.getRosterEndDate(prevShift, prevDutyShift.getRosterDate(), expandOffNonPlan);
                    }
                }
            }
            DutyShift dutyShift = dutyShiftOption.get();
            Optional<Shift> currShiftHis = shiftResponse.getCurrShiftHis(attFileBoId, date);
            if (currShiftHis.isPresent()) {
                vo = new ShiftParseVo();
                Shift shift = currShiftHis.get();
                vo.setRosterDate(dutyShift.getRosterDate());
                vo.setOffNoPlan(shift.getOffNonPlan());
                // An off-non-plan shift gets times only when expandOffNonPlan is true. Otherwise
                // its three times stay null, and entries resolved to it get null times too.
                if (!shift.getOffNonPlan() || expandOffNonPlan) {
                    Date rosterStartDate = ShiftParseUtil.getRosterStartDate(shift, dutyShift.getRosterDate(), prevEndDate);
                    Date rosterEndDate = ShiftParseUtil.getRosterEndDate(shift, dutyShift.getRosterDate(), expandOffNonPlan);
                    Date middleDate = ShiftParseUtil.getMiddleDate(shift, dutyShift.getRosterDate());
                    vo.setStartDateTime(rosterStartDate);
                    vo.setEndDateTime(rosterEndDate);
                    vo.setShiftMiddleDateTime(middleDate);
                }
            }
        }
        return vo;
    }


    private List<TpBillEntryEntityValidVo> parseTpBillEntries(List<TpBillEntryEntityVo> entryEntities,
                                                              Map<Date, ShiftParseVo> shiftMap) {
        List<TpBillEntryEntityValidVo> results = Lists.newArrayListWithExpectedSize(entryEntities.size());
        for (TpBillEntryEntityVo entry : entryEntities) {
            // Cancelled entries produce no output, so the list can be shorter than the input.
            if (entry.getCancelStatus()) {
                continue;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("parseVaBillEntries:{}", entry);
            }
            TpBillEntryEntityValidVo vo = new TpBillEntryEntityValidVo(entry);
            results.add(vo);
            List<TpEntryValidTimeVo> validTimeVos = Lists.newArrayListWithCapacity(10);
            String startMethod = entry.getStartMethod();
            // Only the start method is checked here. A custom start uses the entry's own dates
            // even when the end method is not custom.
            if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, startMethod)) {
                validTimeVos.add(new TpEntryValidTimeVo(entry.getStartDate(), entry.getEndDate(), null));
            } else {
                String endMethod = entry.getEndMethod();
                Date entryStartDate = entry.getStartDate();
                Date entryEndDate = entry.getEndDate();
                ShiftParseVo startDateShift = shiftMap.get(entryStartDate);
                ShiftParseVo endDateShift = shiftMap.get(entryEndDate);
                Date startDateTime = null;
                Date endDateTime = null;
                // The forward scan stops before the end date. Example: the start is on day 3 with
                // no shift, day 4 has one and the end is day 6, so day 4's shift supplies the
                // start. If only the end day has a shift, the start stays null.
                if (startDateShift == null) {
                    for (Date idxDate = entryStartDate; idxDate.before(entryEndDate); idxDate = WTCDateUtils.addDays(idxDate, 1)) {
                        startDateShift = shiftMap.get(idxDate);
                        if (startDateShift != null) {
                            break;
                        }
                    }
                }
                if (startDateShift != null) {
                    startDateTime = startDateShift.getStartDateTime();
                    // A half-down start moves the start to the shift's middle time instead of its
                    // start time.
                    if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, startMethod)) {
                        startDateTime = startDateShift.getShiftMiddleDateTime();
                    }
                }
                if (endDateShift == null) {
                    // This mirrors the forward scan, walking back from the end date while after
                    // the start date. A shift on the start day alone is not reached.
                    for (Date idxDate = entryEndDate; idxDate.after(entryStartDate); idxDate = WTCDateUtils.addDays(idxDate, -1)) {
                        endDateShift = shiftMap.get(idxDate);
                        if (endDateShift != null) {
                            break;
                        }
                    }
                }
                if (endDateShift != null) {
                    endDateTime = endDateShift.getEndDateTime();
                    // A half-up end cuts the span at the shift's middle time instead of its end
                    // time.
                    if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, endMethod)) {
                        endDateTime = endDateShift.getShiftMiddleDateTime();
                    }
                }
                // Either bound may be null when no shift was found in the range or the found shift
                // had no times.
                TpEntryValidTimeVo validTimeVo = new TpEntryValidTimeVo(startDateTime, endDateTime, null);
                validTimeVos.add(validTimeVo);
            }
            vo.setTpEntryValidTimeVoList(validTimeVos);
        }
        return results;
    }


}
