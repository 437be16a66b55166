// Stand-in for the platform: the SDK's customer extension plug-in called after an attendance sub-task ended.
package kd.sdk.wtc.wtbs.business.task;

public interface WTCSubTaskEndExtPlugin {

    void afterSubTaskEnd(AfterSubTaskEndEventArgs args);
}
