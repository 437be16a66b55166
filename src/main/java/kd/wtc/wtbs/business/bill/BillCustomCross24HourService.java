/*
 * Works out whether vacation, trip and overtime bills may cross 24 hours, and the time window used
 * when no plan applies. Enabled custom system parameters take priority, and the application's
 * "allowCrossShiftAnd24h" parameter fills whatever they leave unset. isAllowCross24Hours maps a
 * bill business type to one of those flags. getOffNoPlanTimeRange turns the window settings into
 * concrete dates around a duty date.
 */
package kd.wtc.wtbs.business.bill;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.bill.BillCross24HourParams;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * @discription 自定义跨24小时设置Service
 */
public class BillCustomCross24HourService {

    public static BillCross24HourParams getBillCross24HourParams() {
        // 系统参数开启自定义时优先使用系统参数，未开启的部分取应用自定义参数
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        BillCross24HourParams billCross24HourParams = new BillCross24HourParams();
        if (billSystemParam.isAllow24HourCustom()) {
            if (billSystemParam.isAllow24HourVa()) {
                // DefByCustomParamsVa records the source of the vacation flag: false here because
                // the system parameter decided it, and true below when the application parameter
                // fills it in.
                billCross24HourParams.setAllowCross24HourVa(true).setDefByCustomParamsVa(false);
            }
            String dateRangeDefType = billSystemParam.getDateRangeDefType();
            if ("custom".equals(dateRangeDefType)) {
                billCross24HourParams.setTimeRangeStart(billSystemParam.getDateRangeStart()).setTimeRangeEnd(billSystemParam.getDateRangeEnd())
                        .setReferenceEndDay(billSystemParam.getReferenceEndDay());
            }
        }
        BillOptionalDutyDateService dutyDateService = BillOptionalDutyDateService.getInstance();
        // Only the exact string "true" enables crossing; any other value or a missing value reads
        // as false.
        boolean allowCross24Hour = "true".equals(dutyDateService.getAppCustomParameter("allowCrossShiftAnd24h"));
        if (!billCross24HourParams.isAllowCross24HourVa()) {
            billCross24HourParams.setAllowCross24HourVa(allowCross24Hour).setDefByCustomParamsVa(true);
        }
        if (!billCross24HourParams.isAllowCross24HourTp()) {
            // This method never sets the trip flag from system parameters, so it is switched on
            // here unless the params object already held true.
            billCross24HourParams.setAllowCross24HourTp(allowCross24Hour);
        }
        // 加班跨天暂时不让用户设置
        billCross24HourParams.setAllowCross24HourOt(allowCross24Hour);
        return billCross24HourParams;
    }

    public static boolean isAllowCross24Hours(String bizType) {
        BillCross24HourParams  billCross24HourParams = getBillCross24HourParams();
        if ("acvabill".equals(bizType)) {
            return billCross24HourParams.isAllowCross24HourVa();
        } else if ("acbubill".equals(bizType)) {
            return  billCross24HourParams.isAllowCross24HourTp();
        } else if ("acotbill".equals(bizType)) {
            return  billCross24HourParams.isAllowCross24HourOt();
        }
        // Any bizType other than the three bill types, including null, is treated as not allowed.
        return false;
    }

    public static Tuple<Date, Date> getOffNoPlanTimeRange (BillCross24HourParams billCross24HourParams, Date dutyDate) {
        if (billCross24HourParams == null) {
            // A null argument recomputes the parameters, which reads the system and application
            // settings again.
            billCross24HourParams = getBillCross24HourParams();
        }
        Date shiftStartDate = WTCDateUtils.getDate(dutyDate, billCross24HourParams.getTimeRangeStart());
        Date shiftEndDate = WTCDateUtils.getDate(dutyDate, billCross24HourParams.getTimeRangeEnd());
        // The end date moves one day after the duty date when the window is not referenced to the
        // current day, or when the end value is 0, so a 0 end closes the window at the following
        // day instead of at the start.
        if (!billCross24HourParams.isReferenceCurrentDay() || billCross24HourParams.getTimeRangeEnd() == 0) {
            shiftEndDate = WTCDateUtils.addDays(shiftEndDate, 1);
        }
        return new Tuple<>(shiftStartDate, shiftEndDate);
    }
}
