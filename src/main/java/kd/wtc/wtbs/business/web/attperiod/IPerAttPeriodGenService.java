/*
 * Generates a person's attendance period from a file, a period and one of its entries; a
 * generator may carry a date range of its own and say whether dates are to be checked.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Date;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodGenParam;

public interface IPerAttPeriodGenService {

    boolean checkDate();

    Date getStartDate();

    Date getEndDate();

    PerAttPeriod genPerAttPeriod(PerAttPeriodGenParam perAttPeriodGenParam, Long id);
}
