// Stand-in for the platform: the SDK's customer extension plug-in called before an attendance sub-task starts.
package kd.sdk.wtc.wtbs.business.task;

public interface WTCSubTaskStartExtPlugin {

    void beforeSubTaskStart(BeforeSubTaskStartEventArgs args);
}
