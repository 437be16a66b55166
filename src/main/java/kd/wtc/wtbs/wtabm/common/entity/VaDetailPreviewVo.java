/*
 * The leave detail preview of one day: its rows, date, date type and unit, and the day's applied
 * days and hours, the sums over its rows (adjustApplyTime).
 */
package kd.wtc.wtbs.wtabm.common.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VaDetailPreviewVo {

    private final List<VaDetailItemPreviewVo> itemVos = new ArrayList<>();
    private Date date;
    private long dateType;
    private String unit;
    private BigDecimal applyTimeDay = BigDecimal.ZERO;
    private BigDecimal applyTimeHour = BigDecimal.ZERO;

    public List<VaDetailItemPreviewVo> getItemVos() {
        return itemVos;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getDateType() {
        return dateType;
    }

    public void setDateType(long dateType) {
        this.dateType = dateType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getApplyTimeDay() {
        return applyTimeDay;
    }

    public BigDecimal getApplyTimeHour() {
        return applyTimeHour;
    }

    /** Sets the day's applied days and hours to the sums over its rows (a row without a value adds 0). */
    public void adjustApplyTime() {
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;
        for (VaDetailItemPreviewVo item : itemVos) {
            day = item.getApplyTimeDay() == null ? day : day.add(item.getApplyTimeDay());
            hour = item.getApplyTimeHour() == null ? hour : hour.add(item.getApplyTimeHour());
        }
        this.applyTimeDay = day;
        this.applyTimeHour = hour;
    }
}
