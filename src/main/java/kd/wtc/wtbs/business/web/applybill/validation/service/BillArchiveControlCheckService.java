/*
 * Checks whether a leave or business-trip bill entry touches a sealed attendance period or has
 * been submitted past a deadline, and turns the first failure into a localized message.
 * checkArchiveControl reads the entry's start and end dates and skips child entries and entries
 * that came from a linked change. It then reduces the dates to one archive item. For a
 * custom-timed vacation that crosses 24 hours or a shift, the item is a range rebuilt from the
 * rostered shifts. Otherwise it is the duty dates from check.getDutyDate. The item, the bill type
 * and optional permission params go into one request to ArchiveControlSupport.
 */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlItem;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateRequest;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResponse;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResult;
import kd.wtc.wtbs.business.archctrl.ArchiveControlSupport;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class BillArchiveControlCheckService extends AbstractBillService {


    public BillArchiveControlCheckService(BillValidationParams params) {
        super(params);
    }

    /**
     * 校验归档控制-针对涉及到人员，周期相关的校验
     */
    public BillResponse checkArchiveControl() {
        List<ArchiveControlItem> items = new ArrayList<>(10);
        ArchiveControlValidateRequest request = new ArchiveControlValidateRequest();
        // Either date may be null. getDutyDateRangeCrossShift then returns null, so the item comes
        // from check.getDutyDate instead.
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());

        // Entries carrying a non-zero entryparentid pass without any archive check. The
        // containsProperty test avoids reading a field the entity does not declare.
        if (entryDy.containsProperty("entryparentid") && entryDy.getLong("entryparentid") != 0L) {
            return BillResponse.success();
        }
        // 连带业务过来的就是不进行校验了
        if (entryDy.containsProperty("isfromchange") && entryDy.getBoolean("isfromchange")) {
            return BillResponse.success();
        }

        //跨24小时的申请业务，需要根据排班情况调整起止时间
        Tuple<Date, Date> dutyDateRangeTuple = getDutyDateRangeCrossShift(startDate, endDate);
        ArchiveControlItem item;
        // The shift-based range takes priority. The plain duty-date lookup is used only when the
        // cross-shift case does not apply.
        if (dutyDateRangeTuple != null) {
            item = ArchiveControlItem.ofRange(0L, attFileBoId, dutyDateRangeTuple.item1, dutyDateRangeTuple.item2);
        } else {
            Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = check.getDutyDate(attFileBoId, startDate, endDate);
            // The lookup must return at least one date. One date gives a single-day item. Several
            // give a range from the first to the last element, so for duty dates day 3, day 4 and
            // day 5 the item spans day 3 to day 5.
            if (dutyDate.item1.size() == 1) {
                item = ArchiveControlItem.ofDay(0L, attFileBoId, dutyDate.item1.get(0));
            } else {
                item = ArchiveControlItem.ofRange(0L, attFileBoId, dutyDate.item1.get(0), dutyDate.item1.get(dutyDate.item1.size() - 1));
            }
        }
        item.setDataObj(entryDy);
        items.add(item);

        request.setArchiveControlItems(items);
        // The operate time is the current moment rather than any date taken from the bill.
        request.setOperateTime(new Date());
        // The bill type is derived from checkEnum's type string; see getBizType.
        request.setBizType(getBizType(checkEnum.getType()));
        UnifyBillApplyAttr billApplyAttr = applyAttr;
        // Permission context is sent only when applyAttr is present. Without it the param map
        // stays as the request created it.
        if (billApplyAttr != null) {
            request.getParamMap().put("entityId", billApplyAttr.getAttFileF7AuthEntity());
            request.getParamMap().put("appId", billApplyAttr.getAttFileF7AuthAppId());
            request.getParamMap().put("operateKey", billApplyAttr.getOpKey());
        }
        ArchiveControlValidateResponse response = ArchiveControlSupport.getInstance().validateDateRange(request);
        if (!response.isSuccess()) {
            List<ArchiveControlValidateResult> failArchiveControlValidateResults = response.getFailArchiveControlValidateResults();
            // Only the first failed result is reported, even if several items or ranges failed.
            ArchiveControlValidateResult acresult = failArchiveControlValidateResults.get(0);
            String failMsg;
            // Type 0 results produce the sealed-period message. Any other type produces the
            // deadline message, which formats getDeadline in the user's time zone while the range
            // dates use the system time zone.
            if (acresult.getValidateType() == 0) {
                // When the failed range starts and ends on the same day, the single-date wording
                // is used instead of a from-to range.
                if(WTCDateUtils.isSameDate(acresult.getFailDateRange().getStartDate(),acresult.getFailDateRange().getEndDate())){
                    failMsg = String.format(
                            ResManager.loadKDString("单据发生的考勤周期已封存，%1$s无法操作单据。", "ArchivieControlValidate2", "wtc-wtbs-business"),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(acresult.getFailDateRange().getStartDate())
                    );
                }else {
                    failMsg = String.format(
                            ResManager.loadKDString("单据发生的考勤周期已封存，%1$s至%2$s无法操作单据。", "ArchivieControlValidate1", "wtc-wtbs-business"),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(acresult.getFailDateRange().getStartDate()), WTCInteDateUtil.formatDateBySysTzAndUserFmt(acresult.getFailDateRange().getEndDate())
                    );
                }
            } else {
                failMsg = String.format(
                        ResManager.loadKDString("提单日期已晚于截止时间%1$s，%2$s至%3$s无法操作单据。", "ArchivieControlValidate3", "wtc-wtbs-business"),
                        WTCInteDateUtil.formatByUserTzAndFmt(acresult.getDeadline()), WTCInteDateUtil.formatDateBySysTzAndUserFmt(acresult.getFailDateRange().getStartDate()), WTCInteDateUtil.formatDateBySysTzAndUserFmt(acresult.getFailDateRange().getEndDate())
                );
            }
            // The failure carries no data object, only the single message.
            return BillResponse.error(null, Collections.singletonList(failMsg));
        }
        return BillResponse.success();
    }

    /**
     * Only the exact string busitriptype maps to acbubill. Every other value, including null, maps
     * to acvabill.
     */
    private String getBizType(String type) {
        if (HRStringUtils.equals(type, "busitriptype")) {
            return "acbubill";
        }
        return "acvabill";
    }

    /**
     * 跨24小时的申请业务，需要根据排班情况调整起止时间
     */
    private Tuple<Date, Date> getDutyDateRangeCrossShift(Date startDate, Date endDate) {
        // Without both dates no shift range can be built. Returning null sends the caller to the
        // duty-date lookup.
        if (startDate == null || endDate == null) {
            return null;
        }

        // Only vacation checks whose start method is the custom time-range mode are eligible. All
        // other bills use whole duty dates.
        if (!(checkEnum == ApplyBillCheckEnum.VACATION || checkEnum == ApplyBillCheckEnum.VACATIONFORM)
                || !WTCStringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entryDy.getString(checkEnum.getStartMethod()))) {
            return null;
        }

        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        // Three conditions must all hold before the range is rebuilt: the rule allows crossing 24
        // hours, the roster is non-empty, and the request actually spans over 24 hours or crosses
        // a shift.
        boolean allowCross24Hour = check.isAllowCross24Hour();
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = check.getDutyShiftsRange(attFileBoId, startDate, endDate);
        if (allowCross24Hour && !WTCCollections.isEmpty(dutyShiftsRange)
                && dutyDateService.over24OrCrossShift(startDate, endDate, dutyShiftsRange)) {
            // Shifts are keyed by roster date. When two tuples share a date, the first one is
            // kept.
            Map<Date, Shift> dateShiftMap = dutyShiftsRange.stream()
                    .collect(Collectors.toMap(tuple -> tuple.item1.getRosterDate(),tuple -> tuple.item2, (tuple1, tuple2) -> tuple1, TreeMap::new));

            //获取跨24小时/跨班控制情况下最终的排班起止时间，用于计算归档
            Date dutyStartDate = WTCDateUtils.getZeroDate(startDate);
            // These midnight dates are the fallback when no shift contains the instant. For
            // example, a request starting at 02:00 that falls inside the previous day's
            // 22:00–06:00 shift takes that previous roster date as its start. A later matching
            // entry overwrites an earlier one.
            Date dutyEndDate = WTCDateUtils.getZeroDate(endDate);
            for (Map.Entry<Date, Shift> dateShiftEntry : dateShiftMap.entrySet()) {
                Date dutyDate = dateShiftEntry.getKey();
                Shift shift = dateShiftEntry.getValue();
                List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
                // Off or unplanned shifts, and shifts without detail rows, cannot contain a work
                // instant, so they are skipped.
                if (shift.getOffNonPlan() || WTCCollections.isEmpty(shiftDetailList)) {
                    continue;
                }

                ShiftDetail firstShiftDetail = shiftDetailList.get(0);
                // setCheckDate anchors the detail to this roster date before the absolute start
                // and end are read. This changes the shared ShiftDetail objects.
                firstShiftDetail.setCheckDate(dutyDate);
                Date absoluteShiftStartDate = firstShiftDetail.getAbsoluteShiftStartDate();
                ShiftDetail lastShiftDetail = shiftDetailList.get(shiftDetailList.size() - 1);
                lastShiftDetail.setCheckDate(dutyDate);
                Date absoluteShiftEndDate = lastShiftDetail.getAbsoluteShiftEndDate();
                // Both bounds are inclusive. An instant equal to the shift's absolute start or end
                // still counts as inside that shift.
                if (startDate.compareTo(absoluteShiftStartDate) >= 0 && startDate.compareTo(absoluteShiftEndDate) <= 0) {
                    dutyStartDate = dutyDate;
                }
                if (endDate.compareTo(absoluteShiftStartDate) >= 0 && endDate.compareTo(absoluteShiftEndDate) <= 0) {
                    dutyEndDate = dutyDate;
                }
            }

            return new Tuple<>(dutyStartDate, dutyEndDate);
        }

        return null;
    }
}
