/*
 * Splits leave bills into effective time slices, one per rostered shift, and builds bill summaries
 * for range queries and incremental-calculation messages. parseVaBillByShifts first builds a map
 * from roster date to parsed shift, covering the day before the start through the end date. It
 * then passes that map to parseVaBillEntries, parseVaSubEntry and parseValidTimeVo, which
 * intersect each entry's time with the shifts. generateBillApply and getBillApply copy a stored
 * bill into a BillApply; getSelectedDateRange and getDateRange compute the span it covers.
 * sendBillIncrCalcMessage publishes each BillApply to a queue. The service keeps no mutable state
 * and is shared through one lazily created instance.
 */
package kd.wtc.wtbs.business.bill;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityValidVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillParseParam;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillWithTimeVo;
import kd.wtc.wtbs.common.model.bill.va.VaEntryValidTimeVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftParseVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;

/**
 * 请假相关单据解析服务
 */
public class VaBillService implements IVaBillParseService {
    private static final Log LOG = LogFactory.getLog(VaBillService.class);

    /**
     * Holder class: the JVM initialises it on the first getInstance call, so the single instance
     * is created lazily and only once, without explicit locking.
     */
    private static class Instance {
        private static VaBillService vaBillService = new VaBillService();
    }

    public static VaBillService getInstance() {
        return Instance.vaBillService;
    }

    @Override
    public List<VaBillWithTimeVo> parseVaBillByShifts(VaBillParseParam params) {
        // The begin and end messages are written at info level, but only when debug logging is
        // enabled.
        if (LOG.isDebugEnabled()) {
            LOG.info("parseVaBillByShifts begin , params :{}", params);
        }
        List<VaBillVo> vaBillVos = params.getVaBillVos();
        // A null or empty bill list returns an immutable empty list before any shift is parsed.
        if (CollectionUtils.isEmpty(vaBillVos)) {
            return Collections.emptyList();
        }

        // 在此对请假假单按班次进行划分
        // 取出vaBill中时间区间内的班次信息,并在班次解析后确定请假的生效时间（请假班次日分配的开始和结束时间和当前请假明细单的开始结束时间的交集）

        // key:排班日期，value：班次解析VO信息
        Map<Date, ShiftParseVo> shiftMap = Maps.newHashMapWithExpectedSize(16);
        // The same response serves every date in the loop below and every bill in params, because
        // all bills share one attendance file id.
        DutyShiftResponse dutyShiftResponse = params.getDutyShiftResponse();
        // 范围：起始日前一天~终止日
        // 这里向前取一天，是为了能取到范围内的第一天的前一天的班次分配的结束时间
        Date prevDate = WTCDateUtils.addDays(params.getStartDate(), -1);
        if (LOG.isDebugEnabled()) {
            LOG.info("toShiftParseVo begin.");
        }
        // Walks whole days inclusively from the start of the day before startDate to endDate; for
        // a start on day D and an end on day D+2 it visits D-1, D, D+1 and D+2.
        for (Date end = WTCDateUtils.getDayStart(prevDate);
             !end.after(params.getEndDate());
             end = WTCDateUtils.addDays(end, 1)) {
            // 这里日期是日班次分配日期
            ShiftParseVo vo = toShiftParseVo(dutyShiftResponse, end, params.getAttFileBoid(), params.isExpandOffNonPllan());
            // 没有班次时 不进行放入
            if (vo != null) {
                // The key is the roster date from the duty shift, not the loop date; later lookups
                // use entry dates as keys, so they hit only when those values are equal.
                shiftMap.put(vo.getRosterDate(), vo);
            }
        }
        List<VaBillWithTimeVo> results = Lists.newArrayListWithExpectedSize(vaBillVos.size());
        for (VaBillVo vaBillVo : vaBillVos) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("parse vaBillVo:{}", vaBillVo);
            }
            // 单据信息
            VaBillWithTimeVo billWithTimeVo = new VaBillWithTimeVo();
            // Added before it is filled, so every input bill yields a result even when all its
            // entries are cancelled.
            results.add(billWithTimeVo);
            billWithTimeVo.setId(vaBillVo.getId());
            billWithTimeVo.setBillNo(vaBillVo.getBillNo());
            billWithTimeVo.setAttFileBoId(vaBillVo.getAttFileBoId());
            billWithTimeVo.setEmployeeId(vaBillVo.getEmployeeId());
            billWithTimeVo.setAttFileVid(vaBillVo.getAttFileVid());
            billWithTimeVo.setParentId(vaBillVo.getParentId());

            // 请假单分录解析
            List<VaBillEntryEntityVo> entryEntities = vaBillVo.getEntryEntities();
            // All bills share the one shift map built above, so shifts are parsed once per call
            // rather than once per bill.
            List<VaBillEntryEntityValidVo> vaBillEntryEntityValidVos = parseVaBillEntries(params, entryEntities, shiftMap);
            billWithTimeVo.setEntryEntities(vaBillEntryEntityValidVos);
        }
        if (LOG.isDebugEnabled()) {
            LOG.info("parseVaBillByShifts success.");
        }
        return results;
    }

    /**
     * Cancelled entries are skipped. Lactation entries are sliced per sub-entry, and custom-start
     * entries are intersected with shift times. All other entries take whole shifts, with half-day
     * trimming only on the first and last day.
     */
    private List<VaBillEntryEntityValidVo> parseVaBillEntries(VaBillParseParam params, List<VaBillEntryEntityVo> entryEntities, Map<Date, ShiftParseVo> shiftMap) {

        List<VaBillEntryEntityValidVo> results = Lists.newArrayListWithExpectedSize(entryEntities.size());
        for (VaBillEntryEntityVo entry : entryEntities) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("parseVaBillEntries:{}", entry);
            }
            if (entry.getCancelStatus()) {
                continue;
            }
            VaBillEntryEntityValidVo vo = new VaBillEntryEntityValidVo(entry);
            results.add(vo);
            List<VaEntryValidTimeVo> validTimeVos = Lists.newArrayListWithCapacity(10);
            String specialVaType = entry.getSpecialVaType();
            String startMethod = entry.getStartMethod();
            if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, specialVaType)) {
                //如果是哺乳假
                List<VaBillSubEntryVo> vaSubEntryVoList = entry.getVaSubEntryVoList();
                // Replaces the preallocated list with the slices from all sub-entries.
                validTimeVos = parseVaSubEntry(vaSubEntryVoList, shiftMap);
            } else if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, startMethod)) {
                // 请假开始时间选择了 自定义 不是 上午/下午 按请假时间与班次时间的交集计算
                List<VaEntryValidTimeVo> vaEntryValidTimeVos = parseValidTimeVo(entry.getStartDate(), entry.getEndDate(), shiftMap);
                if (!CollectionUtils.isEmpty(vaEntryValidTimeVos)) {
                    validTimeVos.addAll(vaEntryValidTimeVos);
                }
            } else {
                // Half-day rules: a HALF_DOWN start moves the first day's slice start to the shift
                // middle, and a HALF_UP end moves the last day's slice end there. From D
                // (HALF_DOWN) to D+1 (HALF_UP), day D runs middle to end and day D+1 runs start to
                // middle.
                String endMethod = entry.getEndMethod();

                Date entryEndDate = entry.getEndDate();
                Date entryStartDate = entry.getStartDate();
                // Steps one day at a time from the entry start to the entry end inclusive. Days
                // with no parsed shift contribute no slice.
                for (Date vaDate = entryStartDate; !vaDate.after(entryEndDate); vaDate = WTCDateUtils.addDays(vaDate, 1)) {
                    ShiftParseVo shiftParseVo = shiftMap.get(vaDate);
                    if (shiftParseVo != null) {
                        Date startDateTime = shiftParseVo.getStartDateTime();
                        Date endDateTime = shiftParseVo.getEndDateTime();
                        // 如果是开始时间
                        if (DateUtils.isSameDay(entryStartDate, vaDate)) {
                            if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, startMethod)) {
                                startDateTime = shiftParseVo.getShiftMiddleDateTime();
                            }
                        }
                        // 如果是结束时间
                        if (DateUtils.isSameDay(entryEndDate, vaDate)) {
                            if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, endMethod)) {
                                endDateTime = shiftParseVo.getShiftMiddleDateTime();
                            }
                        }
                        // For a rest shift that was not expanded, toShiftParseVo never set the
                        // times, so this slice carries whatever the shift holds unchanged.
                        VaEntryValidTimeVo validTimeVo = new VaEntryValidTimeVo(startDateTime, endDateTime, shiftParseVo);
                        validTimeVos.add(validTimeVo);
                    }
                }
            }

            vo.setVaEntryValidTimeVoList(validTimeVos);
        }
        return results;
    }

    /**
     * Each sub-entry's span is intersected on its own and the results are joined in sub-entry
     * order. One sub-entry that overlaps several shifts yields several slices.
     */
    private List<VaEntryValidTimeVo> parseVaSubEntry(List<VaBillSubEntryVo> vaSubEntryVoList, Map<Date, ShiftParseVo> shiftMap) {
        List<VaEntryValidTimeVo> vos = Lists.newArrayListWithCapacity(vaSubEntryVoList.size());
        //取出时间区间内的所有班次对应的日期取出班次的开始结束时间
        for (VaBillSubEntryVo subEntryVo : vaSubEntryVoList) {
            // 取请假的时间和班次时间的交集
            List<VaEntryValidTimeVo> vaEntryValidTimeVos = parseValidTimeVo(subEntryVo.getStartDateTime(),
                    subEntryVo.getEndDateTime(), shiftMap);
            if (!CollectionUtils.isEmpty(vaEntryValidTimeVos)) {
                vos.addAll(vaEntryValidTimeVos);
            }
        }
        return vos;
    }

    /**
     * Gathers the shifts from two days before the start date through the end date, in date order.
     * This lets a shift rostered earlier but running into the leave period still be intersected,
     * and gives the first rest shift a predecessor.
     */
    private List<VaEntryValidTimeVo> parseValidTimeVo(Date startDateTime, Date endDateTime, Map<Date, ShiftParseVo> shiftMap) {
        List<VaEntryValidTimeVo> vos = Lists.newArrayListWithCapacity(10);

        //普通请假/哺乳假简单形式：2022.04.20 08:00 - 2022.04.20 17:00
        //哺乳假打断形式（记录休息段）：2022.04.20 08:00 - 2022.04.20 17:00 ; 2022.04.20 12:00 - 2022.04.20 13:00
        LocalDate localDate = WTCDateUtils.toLocalDate(startDateTime);
        // 取开始日的前2天
        LocalDate minStart = localDate.plusDays(-2);
        LocalDate maxEnd = WTCDateUtils.toLocalDate(endDateTime);
        List<ShiftParseVo> shiftList = Lists.newArrayListWithExpectedSize(shiftMap.size());

        for (LocalDate date = minStart; !date.isAfter(maxEnd); date = date.plusDays(1)) {
            ShiftParseVo shiftParseVo = shiftMap.get(WTCDateUtils.toDate(date));
            if (shiftParseVo != null) {
                shiftList.add(shiftParseVo);
            }
        }

        // prev is the previous shift found in the list, not necessarily the previous calendar day,
        // because dates without a shift are skipped.
        ShiftParseVo prev = null;
        for (ShiftParseVo value : shiftList) {
            // 有效区间的开始时间
            Date start;
            // 有效区间的结束时间
            Date end;
            // 如果是休息班次
            if (value.getOffNoPlan()) {
                // A rest shift's window runs from the later of the previous shift's end and its
                // own roster date to midnight of the next day. A night shift ending at 02:00 on
                // the roster day makes the window start at 02:00 rather than midnight.
                Date offNoPlanStart = getOffNoPlanStart(value, prev);
                // 休息班次结束于排班日期的次日零点
                Date offNoPlanEnd = WTCDateUtils.addDays(value.getRosterDate(), 1);
                start = WTCDateUtils.getMaxDate(startDateTime, offNoPlanStart);
                end = WTCDateUtils.getMinDate(endDateTime, offNoPlanEnd);
            } else {
                // A normal shift's window is its parsed start and end. Either way the slice is the
                // overlap: leave 08:00–17:00 with a shift 09:00–18:00 gives 09:00–17:00.
                start = WTCDateUtils.getMaxDate(startDateTime, value.getStartDateTime());
                end = WTCDateUtils.getMinDate(endDateTime, value.getEndDateTime());
            }

            // 如果时间区间有效
            if (start.before(end)) {
                vos.add(new VaEntryValidTimeVo(start, end, value));
            }
            // Updated even when the shift produced no slice, so the next rest shift still starts
            // after this shift's end.
            prev = value;
        }
        return vos;
    }

    /**
     * With no predecessor, the window starts at the roster date itself.
     */
    private Date getOffNoPlanStart(ShiftParseVo shiftParseVo, ShiftParseVo prev) {
        if (prev == null) {
            return shiftParseVo.getRosterDate();
        }
        Date prevEndDateTime = prev.getEndDateTime();
        // When the predecessor is also a rest shift, its end time is moved one day later before
        // the comparison.
        if (prev.getOffNoPlan()) {
            prevEndDateTime = WTCDateUtils.addDays(prev.getEndDateTime(), 1);
        }
        // Taking the later value keeps the rest window from starting before its own roster date.
        return WTCDateUtils.getMaxDate(prevEndDateTime, shiftParseVo.getRosterDate());
    }

    /**
     * 将一个日期的班次对象转化为一个 ShiftParseVo 对象
     */
    private ShiftParseVo toShiftParseVo(DutyShiftResponse shiftResponse, Date date, long attFileBoid, boolean expandOffNonPlan) {
        // 取出日班次对象
        Optional<DutyShift> dutyShiftOption = shiftResponse.getDutyShift(attFileBoid, date);
        // Stays null when the date has no duty shift or no shift record; the caller then leaves
        // that date out of the map.
        ShiftParseVo vo = null;
        if (dutyShiftOption.isPresent()) {
            // 前一天班次的结束时间，默认为当天
            Date prevEndDate = date;
            // Defaults to the target date, and is replaced only when the previous day has a duty
            // shift with a normal, non-rest shift. getRosterStartDate then receives the previous
            // shift's end.
            Optional<DutyShift> prevDutyShiftOption = shiftResponse.getDutyShift(attFileBoid, WTCDateUtils.addDays(date, -1));
            // 如果有前一天的分配结果
            if (prevDutyShiftOption.isPresent()) {
                DutyShift prevDutyShift = prevDutyShiftOption.get();
                // 获取前1天的班次对象
                Optional<Shift> prevShiftHis = shiftResponse.getCurrShiftHis(attFileBoid, WTCDateUtils.addDays(date, -1));
                if (prevShiftHis.isPresent()) {
                    Shift prevShift = prevShiftHis.get();
                    // 如果前一天的班次对象是正常班次,就计算前一天班次的结束时间
                    if (!prevShift.getOffNonPlan()) {
                        prevEndDate = ShiftParseUtil.getRosterEndDate(prevShift, prevDutyShift.getRosterDate(), expandOffNonPlan);
                    }
                }
            }
            DutyShift dutyShift = dutyShiftOption.get();
            Optional<Shift> currShiftHis = shiftResponse.getCurrShiftHis(attFileBoid, date);

            if (currShiftHis.isPresent()) {
                vo = new ShiftParseVo();
                Shift shift = currShiftHis.get();
                // This roster date becomes the map key in parseVaBillByShifts.
                vo.setRosterDate(dutyShift.getRosterDate());
                // 判断当前班次是否为休息班次，后续根据是否为休息班次处理正常班次数据过滤
                vo.setOffNoPlan(shift.getOffNonPlan());
                // 正常班次，或需要展开的休息班次
                if (!shift.getOffNonPlan() || expandOffNonPlan) {
                    // 计算班次的实际开始、结束和中间时间
                    Date rosterStartDate = ShiftParseUtil.getRosterStartDate(shift, dutyShift.getRosterDate(), prevEndDate);
                    // Rest shifts that are not expanded get no start, end or middle times.
                    // parseValidTimeVo derives their window from the roster date instead.
                    Date rosterEndDate = ShiftParseUtil.getRosterEndDate(shift, dutyShift.getRosterDate(), expandOffNonPlan);
                    // The middle time is the split point for HALF_DOWN starts and HALF_UP ends in
                    // parseVaBillEntries.
                    Date middleDate = ShiftParseUtil.getMiddleDate(shift, dutyShift.getRosterDate());
                    vo.setStartDateTime(rosterStartDate);
                    vo.setEndDateTime(rosterEndDate);
                    vo.setShiftMiddleDateTime(middleDate);
                }
            }
        }
        return vo;
    }

    /**
     * 根据单据对象生成 BillApply
     *
     * @param billDy 单据对象
     * @return BillApply
     */
    public BillApply generateBillApply(DynamicObject billDy) {

        // Header fields come from getBillApply; each row of "entryentity" then becomes one
        // BillApplyEntry in row order.
        BillApply billApply = getBillApply(billDy);
        DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
        List<BillApplyEntry> billApplyEntries = Lists.newArrayListWithCapacity(entryEntities.size());
        for (DynamicObject dyObject : entryEntities) {
            BigDecimal valDay = dyObject.getBigDecimal("entryvatimeday");
            BigDecimal valHour = dyObject.getBigDecimal("entryvatimehour");
            Date startDate = dyObject.getDate("entrystartdate");
            Date endDate = dyObject.getDate("entryenddate");
            // Stores the vacation type's name, not its id.
            String vacationType = dyObject.getString("entryvacationtype.name");
            BillApplyEntry billApplyEntry = new BillApplyEntry();
            billApplyEntry.setStartDate(startDate);
            billApplyEntry.setEndDate(endDate);
            billApplyEntry.setVaTimeDay(valDay);
            billApplyEntry.setVaTimeHour(valHour);
            billApplyEntry.setVacationType(vacationType);
            billApplyEntry.setEntryId(dyObject.getLong("id"));
            // 是否一次性
            billApplyEntry.setDisposable(dyObject.getBoolean("isdisposable"));
            billApplyEntries.add(billApplyEntry);
        }
        billApply.setEntryEntities(billApplyEntries);
        return billApply;
    }

    /**
     * 抽取单据头信息
     *
     * @param billDy 单据对象
     * @return BillApply
     */
    private BillApply getBillApply(DynamicObject billDy) {
        // A parentid of 0 marks an ordinary bill; getDateRange reads any other value as the id of
        // the original bill being changed.
        BillApply billApply = new BillApply();
        long billId = billDy.getLong("id");
        long parentBillId = billDy.getLong("parentid");
        long employeeId = billDy.getLong("employee.id");
        long orgId = billDy.getLong("org.id");
        String billNo = billDy.getString("billno");
        long attFileBoId = billDy.getLong("attfile.boid");
        long attFileVid = billDy.getLong("attfilebasef7.id");
        billApply.setBillNo(billNo);
        billApply.setId(billId);
        billApply.setAttFileBoId(attFileBoId);
        billApply.setAttFileVId(attFileVid);
        // The employee id read from the bill goes into the employee business-object id field.
        billApply.setEmployeeBoId(employeeId);
        billApply.setParentId(parentBillId);
        billApply.setOrgId(orgId);
        return billApply;
    }

    /**
     * 请假当前单选择的区间
     *
     * @param bill 单据对象
     * @return 时间区间
     */
    public DateRange getSelectedDateRange(BillApply bill) {
        // Takes the earliest start and the latest end over all entries. Entries D+1..D+2 and
        // D..D+1 give D..D+2; with no entries both bounds stay null.
        Date start = null;
        Date end = null;
        for (BillApplyEntry entry : bill.getEntryEntities()) {
            if (start == null || entry.getStartDate().before(start)) {
                start = entry.getStartDate();
            }
            if (end == null || entry.getEndDate().after(end)) {
                end = entry.getEndDate();
            }
        }
        return DateRange.range(start, end);
    }

    /**
     * 查询时间区间：更改单和原始单的时间区间的并集（非更改单则是当前单的时间区间）
     *
     * @param billApply 单据对象
     * @return 时间区间
     */
    public DateRange getDateRange(BillApply billApply) {
        // 取出当前单需要查询的时间区间
        DateRange dateRange = getInstance().getSelectedDateRange(billApply);
        // 不为0的时候，说明是请假更改单
        if (0L != billApply.getParentId()) {
            // Keeps the change bill's own bounds before dateRange is overwritten by the original
            // bill's range.
            Date beginDate = dateRange.getBegin();
            Date endDate = dateRange.getEnd();
            // 取出发起更改单之前的原始请假单
            HRBaseServiceHelper vaBaseServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");
            // Loads the original bill by its id, with the standard properties plus "isdisposable".
            DynamicObject billApplyDyn = vaBaseServiceHelper.queryOne(VaApplyConstants.VABILL_PROPERTIES + ","
                    + "isdisposable", billApply.getParentId());
            // If the original bill is not found, the range stays the change bill's own.
            if (billApplyDyn != null) {
                // 将原始单转换为 BillApply
                billApply = getInstance().generateBillApply(billApplyDyn);
                // 取出原始单的时间区间
                dateRange = getInstance().getSelectedDateRange(billApply);

                // Widens to the union: a change bill D+2..D+4 on an original D..D+3 gives D..D+4.
                if (null != dateRange.getBegin() && beginDate.getTime() > dateRange.getBegin().getTime()) {
                    beginDate = dateRange.getBegin();
                }
                if (null != dateRange.getEnd() && endDate.getTime() < dateRange.getEnd().getTime()) {
                    endDate = dateRange.getEnd();
                }
            }
            dateRange = new DateRange(beginDate, endDate);
        }
        return dateRange;
    }


    /**
     * 累计增量计算,发送消息
     */
    public void sendBillIncrCalcMessage(List<BillApply> billApplyList) {
        LOG.info("incrCalc.scene=sendMessage,billApplyList={}", billApplyList);
        // A null or empty list sends nothing; bills without entries are dropped before publishing.
        List<BillApply> calcList = WTCCollections.isEmpty(billApplyList) ? Lists.newArrayList() : billApplyList.stream()
                .filter(list -> WTCCollections.isNotEmpty(list.getEntryEntities())).collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(calcList)) {
            for (BillApply apply : calcList) {
                try {
                    // Each bill is published on its own. The first failure is logged and thrown as
                    // KDBizException, so bills after it are not sent while earlier ones have
                    // already been published.
                    HRProducerServiceHelper.publish("wtc", "wtc_bill_incr_calc_queue", apply);
                } catch (Exception exception) {
                    // A null element passes the filter above only if getEntryEntities does not
                    // fail on it, so the log handles both cases.
                    if (apply != null) {
                        LOG.warn("incrCalc.billNo={},billId={},scene=sendMessage.exception,billApply={}", apply.getBillNo(), apply.getId(), apply, exception);
                    } else {
                        LOG.warn("incrCalc.{}", "INCR_CALC_MQ_ERROR", exception);
                    }
                    throw new KDBizException(ResManager.loadKDString("单据增量计算异常，失败代码：{0}，请检查相关配置或者联系管理员后再试。", "VaBaseService_1", "wtc-wtabm-business", new Object[]{"INCR_CALC_MQ_ERROR"}));
                }
            }
        }
    }
}
