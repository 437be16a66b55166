// Stand-in for the platform SDK (hrpi): effective service years in a period, per employee.
package kd.sdk.hr.hrpi.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class PeriodDateServiceYearCalcResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Map<Long, BigDecimal> serviceYears = new LinkedHashMap<>();

    public Map<Long, BigDecimal> getServiceYears() {
        return serviceYears;
    }
}
