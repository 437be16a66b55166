/*
 * A check of bill dates against a person's attendance periods: the person, the dates, the periods
 * found for them, and the limits: how many periods back a bill may be filed afterwards (after),
 * how many periods ahead it must be filed (advance) and at most (maxAdvance), each checked when
 * its switch is on.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;
import java.util.Set;

import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;

public class BillPeriodInfoQuery {

    private final long employeeBoId;
    private final Set<LocalDate> verifyDate;
    private final PeriodBillCheckResult periodBillCheckResult;
    private boolean checkAfter;
    private Integer after;
    private boolean checkAdvance;
    private Integer advance;
    private Integer maxAdvance;

    public BillPeriodInfoQuery(long employeeBoId, Set<LocalDate> verifyDate, PeriodBillCheckResult periodBillCheckResult) {
        this.employeeBoId = employeeBoId;
        this.verifyDate = verifyDate;
        this.periodBillCheckResult = periodBillCheckResult;
    }

    public long getEmployeeBoId() {
        return employeeBoId;
    }

    public Set<LocalDate> getVerifyDate() {
        return verifyDate;
    }

    public PeriodBillCheckResult getPeriodBillCheckResult() {
        return periodBillCheckResult;
    }

    public boolean isCheckAfter() {
        return checkAfter;
    }

    public Integer getAfter() {
        return after;
    }

    /** Checks that the dates lie at most after periods before the current one. */
    public void setAfter(Integer after) {
        this.checkAfter = true;
        this.after = after;
    }

    public boolean isCheckAdvance() {
        return checkAdvance;
    }

    public Integer getAdvance() {
        return advance;
    }

    public Integer getMaxAdvance() {
        return maxAdvance;
    }

    /** Checks that the dates lie at least advance and at most maxAdvance periods ahead. */
    public void setAdvance(Integer advance, Integer maxAdvance) {
        this.checkAdvance = true;
        this.advance = advance;
        this.maxAdvance = maxAdvance;
    }
}
