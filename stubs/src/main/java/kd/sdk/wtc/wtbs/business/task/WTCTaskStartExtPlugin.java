// Stand-in for the platform: the SDK's customer extension plug-in called before an attendance main task starts.
package kd.sdk.wtc.wtbs.business.task;

public interface WTCTaskStartExtPlugin {

    void beforeTaskStart(BeforeTaskStartEventArgs args);
}
