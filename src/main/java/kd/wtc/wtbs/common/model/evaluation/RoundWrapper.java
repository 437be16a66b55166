/*
 * A rounding rule: the step a value is rounded to (1, 0.5, 0.01 ...) and the direction, one of
 * "up" (away from zero), "down" (toward zero) or "half_up".
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class RoundWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BigDecimal step;
    private final String mode;

    public RoundWrapper(BigDecimal step, String mode) {
        this.step = step;
        this.mode = mode;
    }

    public BigDecimal getStep() {
        return step;
    }

    public RoundingMode getRoundingMode() {
        return RoundingMode.valueOf(mode.trim().toUpperCase());
    }
}
