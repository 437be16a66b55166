// Stand-in for the platform SDK: extension point that may replace a bill's matched duty date.
package kd.sdk.wtc.wtbs.business.bill.dutydate;

public interface BillDutyDateExtPlugin {

    void onMatchBillDutyDate(OnMatchBillDutyDateEventArgs args);
}
