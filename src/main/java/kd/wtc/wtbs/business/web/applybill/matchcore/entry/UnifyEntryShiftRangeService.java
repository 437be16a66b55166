/*
 * Loads the duty shifts for every attendance file in the current bill batch with one call, then
 * gives each bill entry the list of duty-shift and shift pairs that fall around that entry's own
 * query window. Both getResult overloads only read the dutyShiftRange that matchProcess stored on
 * the entry results in the shared bill info context, so matchProcess must run first. The fetch
 * covers the batch's min to max date, widened by three days on each side except for VA bills. Each
 * entry then walks its own day-by-day window, also widened by three days, and looks its shifts up
 * in the response. When nothing comes back, every entry gets an empty range instead of being left
 * unset.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * The type argument is the per-entry result: chronological pairs of a day's duty shift and the
 * shift found for that duty shift's version id.
 */
public class UnifyEntryShiftRangeService extends AbstractUnifyEntryService<List<Tuple<DutyShift, Shift>>> {


    private static final Log LOG = LogFactory.getLog(UnifyEntryShiftRangeService.class);

    public UnifyEntryShiftRangeService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        final long costStartShift = System.currentTimeMillis();
        // Holds one id per bill result, so a file shared by several bills appears more than once
        // in the list passed to ApplyUtil.getShift.
        final List<Long> appFileBoIds = getBillInfoContext().getBillResult().stream()
                .map(UnifyBillResult::getAttFileBoId)
                .collect(Collectors.toList());
        // 这里考虑到单据本身的一些需要进行偏移量的处理，需要再往前后扩大一些请求范围
        int range = 3;
        // VA bills fetch exactly minDate to maxDate; other bills widen it, e.g. minDate on the
        // 10th and maxDate on the 12th become a fetch from the 7th to the 15th.
        if (getOperator().getUnifyBillEnum() == UnifyBillEnum.VA) {
            range = 0;
        }
        final DutyShiftResponse shiftResponse = ApplyUtil.getShift(appFileBoIds,
                HRDateTimeUtils.addDay(getBillInfoContext().getUnifyBillCommonInfo().getMinDate(), -range),
                HRDateTimeUtils.addDay(getBillInfoContext().getUnifyBillCommonInfo().getMaxDate(), range));
        final long costEndShift = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) {
            LOG.debug("UnifyEntryShiftRangeService.matchProcess costEndShift unifyBill cost costStart={},costEnd={},cost={}", costStartShift, costEndShift, costEndShift - costStartShift);
        }
        final long costStartAfterShift = System.currentTimeMillis();
        // A null response and an empty file map are both turned into empty ranges, so every entry
        // that passes through this step ends up with a list, never an unset range.
        if (shiftResponse == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("UnifyEntryShiftRangeService.matchProcess> dutyShift not exist，appFileBoIds = " + "{}，startDate= {}，endDate= {}", JSON.toJSON(appFileBoIds), getBillInfoContext().getUnifyBillCommonInfo().getMinDate(), getBillInfoContext().getUnifyBillCommonInfo().getMaxDate());
            }
            // 没当前范围的排班，那么设置一个空的Range，方便后续判断
            for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
                for (UnifyBillEntryResult entryResult : serviceResult.getEntryResultList()) {
                    entryResult.setDutyShiftRange(Collections.emptyList());
                }
            }
            return;
        }
        // Only checked for emptiness here; the per-day lookups below go through
        // shiftResponse.getDutyShift instead of this nested map.
        final Map<Long, Map<Long, DutyShift>> dutyShiftMap = shiftResponse.getDutyShiftOfFileMap();
        final long costEndAfterShift = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) {
            LOG.debug("UnifyEntryShiftRangeService.matchProcess costEndAfterShift unifyBill cost costStart={},costEnd={},cost={}", costStartAfterShift, costEndAfterShift, costEndAfterShift - costStartAfterShift);
        }
        final long costStartMatchShift = System.currentTimeMillis();
        if (CollectionUtils.isEmpty(dutyShiftMap)) {
            LOG.info("UnifyEntryShiftRangeService.matchProcess> DutyShiftResponse result empty");

            for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
                for (UnifyBillEntryResult entryResult : serviceResult.getEntryResultList()) {
                    entryResult.setDutyShiftRange(Collections.emptyList());
                }
            }
            return;
        }
        // Each bill result is matched against the same response, using its own attendance file id.
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            setRangeToEntryResult(shiftResponse, serviceResult);
        }
        final long costEndMatchShift = System.currentTimeMillis();

        if (LOG.isDebugEnabled()) {
            LOG.debug("UnifyEntryShiftRangeService.matchProcess costEndMatchShift unifyBill cost costStart={},costEnd={},cost={}", costStartMatchShift, costEndMatchShift, costEndMatchShift - costStartMatchShift);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("UnifyEntryShiftRangeService.matchProcess unifyBill cost costStart={},costEnd={},cost={}", costStartShift, costEndMatchShift, costEndMatchShift - costStartShift);
        }

    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyShiftsRange;
    }

    @Override
    protected List<Tuple<DutyShift, Shift>> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // Null bounds return an empty list without scanning the context.
        if (dutyDateQueryStartTime == null || dutyDateQueryEndTime == null) {
            return Collections.emptyList();
        }
        // Linear scan in which the first entry of the matching file wins if its start and end
        // instants equal the given ones; comparing getTime lets distinct Date objects for the same
        // instant match.
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId != billServiceResult.getAttFileBoId()) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : billServiceResult.getEntryResultList()) {
                if (entryResult.getDutyDateQueryStartTime()
                        .getTime() == dutyDateQueryStartTime.getTime() && entryResult.getDutyDateQueryEndTime().getTime() == dutyDateQueryEndTime.getTime()) {
                    return entryResult.getDutyShiftRange();
                }
            }
        }
        return Collections.emptyList();
    }

    @Override
    protected List<Tuple<DutyShift, Shift>> getResult(long billId, int entryIndex) {
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if (billServiceResult.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : billServiceResult.getEntryResultList()) {
                if (entryResult.getEntryIndex() == entryIndex) {
                    return entryResult.getDutyShiftRange();
                }
            }
        }
        return Collections.emptyList();
    }

    private void setRangeToEntryResult(DutyShiftResponse shiftResponse, UnifyBillResult serviceResult) {
        for (UnifyBillEntryResult entryResult : serviceResult.getEntryResultList()) {
            final List<Date> dateRange = getDateRange(entryResult.getDutyDateQueryStartTime(), entryResult.getDutyDateQueryEndTime());
            // Days without a duty shift for this file are dropped, and the stream keeps dateRange
            // order, so the list stays chronological.
            final List<DutyShift> dutyShiftList = dateRange.stream()
                    .map(date -> shiftResponse.getDutyShift(serviceResult.getAttFileBoId(), date))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(Collectors.toList());
            final List<Tuple<DutyShift, Shift>> matchShiftInfo = Lists.newArrayListWithExpectedSize(dateRange.size());
            for (DutyShift dutyShift : dutyShiftList) {
                // A duty shift whose shift version is missing from the response is skipped, so the
                // result can hold fewer pairs than there are days.
                final Optional<Shift> shiftOptional = shiftResponse.getShiftHisData(dutyShift.getShiftVid());
                if (shiftOptional.isPresent()) {
                    final Shift shift = shiftOptional.get();
                    matchShiftInfo.add(new Tuple<>(dutyShift, shift));
                }
            }
            entryResult.setDutyShiftRange(matchShiftInfo);
        }
    }

    private List<Date> getDateRange(Date startTime, Date endTime) {
        // Both ends are cut to day start and then widened by three days, whatever the bill type,
        // e.g. start 5th 14:00 and end 5th 18:00 give the 2nd 00:00 to the 8th 00:00.
        final Date startDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(startTime), -3L);
        final Date endDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(endTime), 3L);
        final List<Date> dateRange = Lists.newArrayListWithExpectedSize(10);
        // The bound is inclusive, so the example above yields seven dates, the 2nd through the
        // 8th.
        for (Date lastDate = startDate; lastDate.getTime() <= endDate.getTime(); lastDate = HRDateTimeUtils.addDay(lastDate, 1L)) {
            dateRange.add(lastDate);
        }
        return dateRange;
    }

}
