/*
 * The applied duration of a bill entry in hours and in days, and the unit (the base setting's
 * code, BaseSetTimeUnitEnum) the bill counts it in: the time in that unit, the time in the other
 * one, and its text ("1.5天", "12小时"). An empty result is zero hours and zero days.
 */
package kd.wtc.wtbs.common.model.bill;

import java.math.BigDecimal;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

public class BillApplyTimeResult {

    private String unit;
    private BigDecimal valHour = BigDecimal.ZERO;
    private BigDecimal valDay = BigDecimal.ZERO;

    public BillApplyTimeResult() {
    }

    public BillApplyTimeResult(String unit, BigDecimal valHour, BigDecimal valDay) {
        this.unit = unit;
        this.valHour = valHour;
        this.valDay = valDay;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public void setValHour(BigDecimal valHour) {
        this.valHour = valHour;
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public void setValDay(BigDecimal valDay) {
        this.valDay = valDay;
    }

    private boolean isDayUnit() {
        return BaseSetTimeUnitEnum.DATE.code.equals(unit);
    }

    /** Days when the unit is days, hours for any other unit. */
    public BigDecimal getTimeByUnit() {
        return isDayUnit() ? valDay : valHour;
    }

    /** The time in the unit the bill does not count in. */
    public BigDecimal getOtherTime() {
        return isDayUnit() ? valHour : valDay;
    }

    public String getDesc() {
        BigDecimal time = getTimeByUnit();
        String text = time == null ? "0" : time.stripTrailingZeros().toPlainString();
        String pattern = isDayUnit() ? ResManager.loadKDString("%1$s天", "BillApplyTimeResult_0", "wtc-wtbs-common")
                : ResManager.loadKDString("%1$s小时", "BillApplyTimeResult_1", "wtc-wtbs-common");
        return String.format(Locale.ROOT, pattern, text);
    }
}
