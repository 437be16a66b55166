// Stand-in for the platform: the SDK's customer plug-in that may replace a business trip's applied time.
package kd.sdk.wtc.wtam.business.applytime;

public interface TpApplyTimeCalculateExtPlugin {

    void onCalculateApplyTime(TpApplyTimeCalculateEventArgs args);
}
