/*
 * Judges the apply-period limits of a bill entry and words a broken one. Each limit counts from
 * today: after (made up afterwards) concerns the dates before today, which may lie at most its
 * offset back; advance concerns the dates from today on, which must lie at least its offset ahead;
 * max advance concerns the same dates, which may lie at most its offset ahead. Offsets in natural
 * days and months are judged here from the dates alone; offsets in attendance periods and working
 * days need the person's periods and roster (BillBaseStateLessService) and are not judged from the
 * dates alone. A failure reports the first broken limit in the order after, advance, max advance.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class AdvanceAfterValidateUtil {

    private static final BillAdvanceAfterEnum[] REPORT_ORDER = {BillAdvanceAfterEnum.AFTER,
            BillAdvanceAfterEnum.ADVANCE, BillAdvanceAfterEnum.MAX_ADVANCE};

    private AdvanceAfterValidateUtil() {
    }

    /**
     * The outcome of the limits BillBaseStateLessService checked for the query's bill: item1 true
     * when all hold, else item2 the message of the first broken one (the period tip for a limit in
     * attendance periods).
     */
    public static Tuple<Boolean, String> buildAdvanceAfterResp(Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> respMap,
                                                               BillServiceBaseNewSetInfo queryInfo) {
        if (respMap == null || queryInfo == null) {
            return new Tuple<>(Boolean.TRUE, null);
        }
        for (BillAdvanceAfterEnum kind : REPORT_ORDER) {
            List<BillServiceAdvAfterResp> resps = respMap.get(kind);
            if (resps == null) {
                continue;
            }
            for (BillServiceAdvAfterResp resp : resps) {
                if (resp == null || resp.isPassCheck() || resp.getBillDy() != queryInfo.getBillDy()) {
                    continue;
                }
                BillPeriodInfoResp periodResp = resp.getBillPeriodInfoResp();
                if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(resp.getLimitUnit()) && periodResp != null) {
                    return new Tuple<>(Boolean.FALSE, periodResp.getTipInfo());
                }
                return new Tuple<>(Boolean.FALSE, buildLimitMessage(kind, resp.getLimitNum(), resp.getLimitUnit()));
            }
        }
        return new Tuple<>(Boolean.TRUE, null);
    }

    /**
     * The advance and after limits of checkInfo (each when its check is on and it is to be
     * verified) over the duty dates of infoByDate: item1 true when they hold, else item2 the
     * message. No checkInfo means nothing to hold.
     */
    public static Tuples.Tuple2<Boolean, String> buildAdvanceAfterResp(UnifyBillAdvanceAfterInfo checkInfo,
                                                                      Map<Date, UnifyBillAdvanceAfterInfo> infoByDate) {
        if (checkInfo == null || infoByDate == null) {
            return new Tuples.Tuple2<>(Boolean.TRUE, null);
        }
        List<LocalDate> dates = infoByDate.keySet().stream().map(WTCDateUtils::toLocalDate).collect(Collectors.toList());
        LocalDate today = LocalDate.now();
        UnifyAdvanceAndAfterDetail after = checkInfo.getAfterInfo();
        if (checkInfo.isCheckAfter() && after != null && after.isNeedVerify()
                && !keepsDateLimit(BillAdvanceAfterEnum.AFTER, after.getUnit(), after.getNumber(), dates, today)) {
            return new Tuples.Tuple2<>(Boolean.FALSE, buildLimitMessage(BillAdvanceAfterEnum.AFTER, after.getNumber(), after.getUnit()));
        }
        UnifyAdvanceAndAfterDetail advance = checkInfo.getAdvanceInfo();
        if (checkInfo.isCheckAdvance() && advance != null && advance.isNeedVerify()
                && !keepsDateLimit(BillAdvanceAfterEnum.ADVANCE, advance.getUnit(), advance.getNumber(), dates, today)) {
            return new Tuples.Tuple2<>(Boolean.FALSE, buildLimitMessage(BillAdvanceAfterEnum.ADVANCE, advance.getNumber(), advance.getUnit()));
        }
        return new Tuples.Tuple2<>(Boolean.TRUE, null);
    }

    /** Whether the limit of this kind is about the date: after about dates before today, the others about the rest. */
    public static boolean concerns(BillAdvanceAfterEnum kind, LocalDate date, LocalDate today) {
        return (kind == BillAdvanceAfterEnum.AFTER) == date.isBefore(today);
    }

    /** Whether a date offset (negative before today) keeps a limit of this kind. */
    public static boolean keepsOffset(BillAdvanceAfterEnum kind, long limit, long offset) {
        if (kind == BillAdvanceAfterEnum.AFTER) {
            return offset >= -limit;
        }
        return kind == BillAdvanceAfterEnum.ADVANCE ? offset >= limit : offset <= limit;
    }

    /** Whether every date the limit concerns keeps a limit in natural days or months. */
    public static boolean keepsDateLimit(BillAdvanceAfterEnum kind, String unit, int number, Collection<LocalDate> dates,
                                         LocalDate today) {
        long limit;
        if (BaseSetUnitTypeEnum.DAY.getCode().equals(unit)) {
            limit = number;
        } else if (BaseSetUnitTypeEnum.MONTH.getCode().equals(unit)) {
            LocalDate bound = today.plusMonths(kind == BillAdvanceAfterEnum.AFTER ? -number : number);
            limit = Math.abs(ChronoUnit.DAYS.between(today, bound));
        } else {
            return true;
        }
        for (LocalDate date : dates) {
            if (concerns(kind, date, today) && !keepsOffset(kind, limit, ChronoUnit.DAYS.between(today, date))) {
                return false;
            }
        }
        return true;
    }

    private static String buildLimitMessage(BillAdvanceAfterEnum kind, Integer number, String unit) {
        String span = buildSpan(number, unit);
        if (kind == BillAdvanceAfterEnum.AFTER) {
            return ResManager.loadKDString("已超出提单日期范围限制，最多允许补提{0}内的申请。", "AdvanceAfterValidateUtil_0",
                    "wtc-wtbs-business", span);
        }
        if (kind == BillAdvanceAfterEnum.ADVANCE) {
            return ResManager.loadKDString("已超出提单日期范围限制，至少需要提前{0}提交申请。", "AdvanceAfterValidateUtil_1",
                    "wtc-wtbs-business", span);
        }
        return ResManager.loadKDString("已超出提单日期范围限制，最多只能提交{0}内的申请。", "AdvanceAfterValidateUtil_2",
                "wtc-wtbs-business", span);
    }

    private static String buildSpan(Integer number, String unit) {
        if (BaseSetUnitTypeEnum.MONTH.getCode().equals(unit)) {
            return ResManager.loadKDString("{0}个月", "AdvanceAfterValidateUtil_3", "wtc-wtbs-business", number);
        }
        if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit)) {
            return ResManager.loadKDString("{0}个考勤期间", "AdvanceAfterValidateUtil_4", "wtc-wtbs-business", number);
        }
        if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(unit)) {
            return ResManager.loadKDString("{0}个工作日", "AdvanceAfterValidateUtil_5", "wtc-wtbs-business", number);
        }
        return ResManager.loadKDString("{0}个自然日", "AdvanceAfterValidateUtil_6", "wtc-wtbs-business", number);
    }
}
