/*
 * What the time-range getters of RuleConditionBillMatchService read for one slice of a bill's
 * interval: the bill's TimeInterval (date type, shift, date attribute) and the slice's
 * TimeIntervalResult (shift time bucket property and position).
 */
package kd.wtc.wtbs.business.rulecondition.bill;

import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.TimeIntervalResult;

public class DateRangeDto {

    private TimeInterval timeInterval;
    private TimeIntervalResult timeIntervalResult;

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(TimeInterval timeInterval) {
        this.timeInterval = timeInterval;
    }

    public TimeIntervalResult getTimeIntervalResult() {
        return timeIntervalResult;
    }

    public void setTimeIntervalResult(TimeIntervalResult timeIntervalResult) {
        this.timeIntervalResult = timeIntervalResult;
    }
}
