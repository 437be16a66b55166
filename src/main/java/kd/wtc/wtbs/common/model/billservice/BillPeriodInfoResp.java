/*
 * The outcome of a period check of bill dates for one person: whether every date lies in a period
 * (and else the missing spans), which of the after / advance / max-advance checks were on and
 * passed, and the tip shown when something failed.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.util.Tuples.Tuple2;

public class BillPeriodInfoResp {

    private final long employeeBoId;
    private final boolean passPeriodExistCheck;
    private final List<Tuple2<LocalDate, LocalDate>> missPeriods;
    private boolean checkAfter;
    private boolean afterPeriodCheck = true;
    private boolean checkAdvance;
    private boolean advancePeriodCheck = true;
    private boolean maxAdvancePeriodCheck = true;
    private String tipInfo;

    private BillPeriodInfoResp(long employeeBoId, boolean passPeriodExistCheck, List<Tuple2<LocalDate, LocalDate>> missPeriods) {
        this.employeeBoId = employeeBoId;
        this.passPeriodExistCheck = passPeriodExistCheck;
        this.missPeriods = missPeriods;
    }

    /** Every date lies in a period; the limit checks pass until set otherwise. */
    public static BillPeriodInfoResp success(long employeeBoId) {
        return new BillPeriodInfoResp(employeeBoId, true, new ArrayList<>());
    }

    /** No usable period at all, with the tip to show. */
    public static BillPeriodInfoResp failAll(long employeeBoId, String tipInfo) {
        BillPeriodInfoResp resp = new BillPeriodInfoResp(employeeBoId, false, new ArrayList<>());
        resp.tipInfo = tipInfo;
        return resp;
    }

    /** Some dates lie in no period: the spans without one. */
    public static BillPeriodInfoResp failAll(long employeeBoId, List<Tuple2<LocalDate, LocalDate>> missPeriods) {
        return new BillPeriodInfoResp(employeeBoId, false, missPeriods);
    }

    public long getEmployeeBoId() {
        return employeeBoId;
    }

    public boolean isPassPeriodExistCheck() {
        return passPeriodExistCheck;
    }

    public List<Tuple2<LocalDate, LocalDate>> getMissPeriods() {
        return missPeriods;
    }

    public boolean isCheckAfter() {
        return checkAfter;
    }

    public void setCheckAfter(boolean checkAfter) {
        this.checkAfter = checkAfter;
    }

    public boolean isAfterPeriodCheck() {
        return afterPeriodCheck;
    }

    public void setAfterPeriodCheck(boolean afterPeriodCheck) {
        this.afterPeriodCheck = afterPeriodCheck;
    }

    public boolean isCheckAdvance() {
        return checkAdvance;
    }

    public void setCheckAdvance(boolean checkAdvance) {
        this.checkAdvance = checkAdvance;
    }

    public boolean isAdvancePeriodCheck() {
        return advancePeriodCheck;
    }

    public void setAdvancePeriodCheck(boolean advancePeriodCheck) {
        this.advancePeriodCheck = advancePeriodCheck;
    }

    public boolean isMaxAdvancePeriodCheck() {
        return maxAdvancePeriodCheck;
    }

    public void setMaxAdvancePeriodCheck(boolean maxAdvancePeriodCheck) {
        this.maxAdvancePeriodCheck = maxAdvancePeriodCheck;
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }
}
