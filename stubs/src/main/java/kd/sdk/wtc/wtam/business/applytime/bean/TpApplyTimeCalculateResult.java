// Stand-in for the platform: the SDK's applied time of a business-trip entry, in hours and days.
package kd.sdk.wtc.wtam.business.applytime.bean;

import java.math.BigDecimal;

public class TpApplyTimeCalculateResult {

    private final BigDecimal valHour;
    private final BigDecimal valDay;

    public TpApplyTimeCalculateResult(BigDecimal valHour, BigDecimal valDay) {
        this.valHour = valHour;
        this.valDay = valDay;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public BigDecimal getValDay() {
        return valDay;
    }
}
