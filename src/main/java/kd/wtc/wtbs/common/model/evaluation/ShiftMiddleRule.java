/*
 * The half-day split of a shift: the middle point (seconds from the start of the day it refers to)
 * that divides the first half from the second, and what a whole day of the shift counts as, in
 * days and in hours.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.wtc.wtbs.common.model.shift.RefDateType;

public class ShiftMiddleRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int middlepoint;
    private final RefDateType middleRefDate;
    private final BigDecimal allday;
    private final BigDecimal alldayhour;

    public ShiftMiddleRule(int middlepoint, RefDateType middleRefDate, BigDecimal allday, BigDecimal alldayhour) {
        this.middlepoint = middlepoint;
        this.middleRefDate = middleRefDate;
        this.allday = allday;
        this.alldayhour = alldayhour;
    }

    public int getMiddlepoint() {
        return middlepoint;
    }

    public RefDateType getMiddleRefDate() {
        return middleRefDate;
    }

    public BigDecimal getAllday() {
        return allday;
    }

    public BigDecimal getAlldayhour() {
        return alldayhour;
    }
}
