// Stand-in for the platform: the SDK's customer extension plug-in called after an attendance main task ended.
package kd.sdk.wtc.wtbs.business.task;

public interface WTCTaskEndExtPlugin {

    void afterTaskEnd(AfterTaskEndEventArgs args);
}
