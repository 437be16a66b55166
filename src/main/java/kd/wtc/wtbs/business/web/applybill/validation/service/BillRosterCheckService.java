/*
 * Checks that the entry's date range has scheduled shifts and, when it does, fixes the entry's
 * owning date. The inherited check operator first resolves duty dates for the range. An error code
 * from it becomes a shift error message, and an empty date list becomes an "outside shift" error.
 * Otherwise the first duty date becomes the owning date, and the shift map is checked at its
 * earliest and latest days. The owning date is written back to the entry only when no error was
 * added, and the date-range check reads it later.
 */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationMessage;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.DateUtils;

/**
 * 单据校验-排班校验能力
 *
 */
public class BillRosterCheckService extends AbstractBillService {

    public BillRosterCheckService(BillValidationParams params){
        super(params);
    }

    /**
     * 排班校验，并确定分录的归属日期
     */
    public BillValidationResult checkRoster() {
        BillValidationResult billValidationResult = new BillValidationResult();
        // This stays null on every failure path, so a failed result carries a null owning date in
        // its custom data.
        Date ownDate = null;
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        // 取天粒度
        ownDate = BillValidationUtils.timestampToDate(ownDate);
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);
        // item1 holds the duty dates found for the range, and item2 holds an error code that is
        // null when the lookup succeeded.
        Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = check.getDutyDate(attFileBoId, startDate, endDate);
        List<Date> dateList = dutyDate.item1;
        ApplyBillDutyDateErrorEnum errorEnum = dutyDate.item2;
        if (errorEnum != null) {
            // 获取出错信息
            BillValidationMessage shiftErrorMsg = BillValidationUtils.getShiftErrorMsg(errorEnum, billDy, startDate, check.getUnifyBillEnum());
            if (WTCStringUtils.isNotEmpty(shiftErrorMsg.getErrorMessage())) {
                shiftErrorMsg.setIndex(rowIndex);
                shiftErrorMsg.setBillId(billId);
                shiftErrorMsg.setBillEntryId(entryId);
                billValidationResult.addBillValidationMessage(shiftErrorMsg);
            }
        } else if (CollectionUtils.isEmpty(dateList)) {
            // 根据排班计算结果，如果该日期范围内没有班次，给出提示
            // 例：【申请时间】不在班次有效范围内。
            String failMsg = ResManager.loadKDString("申请时间不在班次有效范围内。",
                "BillEntityCheckService_4", "wtc-wtbs-business",
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate));
            // Flagged INSHIFT so callers can tell a range with no shift at all from a day missing
            // its schedule.
            billValidationResult.addEntryError(rowIndex, billId, entryId, failMsg, BillValidFailEnum.INSHIFT);
        } else {
            // 确定了自身日期
            ownDate = dateList.get(0);
            // 校验开始日期或者结束日期是否未排班，然后拼接提示
            Map<Date, Shift> shiftMap = check.getShift(attFileBoId, startDate, endDate);
            // Sorting the keys gives the earliest and latest days of the shift map. Only these two
            // ends are tested, so an unscheduled day in the middle is not reported here.
            List<Date> collect = shiftMap.entrySet().stream().map((Map.Entry::getKey)).sorted().collect(Collectors.toList());
            Date startOwnDate = collect.get(0);
            Date endOwnDate = collect.get(collect.size() - 1);
            // A null shift for a day means no schedule was set for it.
            if (Objects.isNull(shiftMap.get(startOwnDate)) || Objects.isNull(shiftMap.get(endOwnDate))) {
                // 开始或者结束未被找到排班记录
                String failMsg;
                // When both ends lack a schedule, a one-day application gets the single-day
                // message with the start day. A longer one gets a span from the earliest to the
                // latest day, for example the 1st to the 5th.
                if (Objects.isNull(shiftMap.get(startOwnDate)) && Objects.isNull(shiftMap.get(endOwnDate))) {
                    // 开始和结束都没有找到排班
                    if (DateUtils.isSameDay(startDate, endDate)) {
                        failMsg = ResManager.loadKDString("%s未设置排班，无法申请。", "BillCommonCheckHelper_30",
                            "wtc-wtbs-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(startOwnDate));
                    } else {
                        failMsg = String.format(ResManager.loadKDString("%1$s至%2$s未设置排班，无法申请。",
                            "BillCommonCheckHelper_32", "wtc-wtbs-business", new Object[0]),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(startOwnDate),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(endOwnDate));
                    }
                } else if (Objects.isNull(shiftMap.get(startOwnDate))) {
                    // 开始没有找到排班记录
                    failMsg = ResManager.loadKDString("%s未设置排班，无法申请。", "BillCommonCheckHelper_30",
                        "wtc-wtbs-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(startOwnDate));
                } else {
                    // 结束没有找到排班记录
                    failMsg = ResManager.loadKDString("%s未设置排班，无法申请。", "BillCommonCheckHelper_30",
                        "wtc-wtbs-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(endOwnDate));
                }
                if (WTCStringUtils.isNotEmpty(failMsg)) {
                    billValidationResult.addEntryError(rowIndex, billId, entryId, failMsg, BillValidFailEnum.EACHDATESHIFT);
                }
            }
        }

        // The owning date is written only when this result holds no error, so a failed entry keeps
        // its previous value; the custom data below carries the date in either case.
        if (billValidationResult.isSuccess()) {
            // 赋值
            entryDy.set(checkEnum.getOwndate(), ownDate);
        }
        billValidationResult.setCustomData(ownDate);
        return billValidationResult;
    }
}
