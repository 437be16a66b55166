/*
 * The half-day split of a shift: the middle point (seconds from the start of its reference day)
 * that divides the first half from the second, and what a whole day of the shift counts as, in
 * days and in hours.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;

public class ShiftMiddleRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private int middlepoint;
    private BigDecimal allday;
    private BigDecimal alldayhour;

    public int getMiddlepoint() {
        return middlepoint;
    }

    public void setMiddlepoint(int middlepoint) {
        this.middlepoint = middlepoint;
    }

    public BigDecimal getAllday() {
        return allday;
    }

    public void setAllday(BigDecimal allday) {
        this.allday = allday;
    }

    public BigDecimal getAlldayhour() {
        return alldayhour;
    }

    public void setAlldayhour(BigDecimal alldayhour) {
        this.alldayhour = alldayhour;
    }
}
