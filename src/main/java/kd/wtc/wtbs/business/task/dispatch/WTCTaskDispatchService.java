/*
 * Sends one shard to where it will run.
 */
package kd.wtc.wtbs.business.task.dispatch;

public interface WTCTaskDispatchService {

    DispatchInfo dispatch(WTCTaskDispatchRequest dispatchRequest);
}
