/*
 * The monitor limits used when a business gives none: a shard is dispatched (or gets a run log) at
 * most three times, and one accidental error is tolerated.
 */
package kd.wtc.wtbs.business.task.executor;

import kd.wtc.wtbs.business.task.base.TaskMonitorConfig;

public class DefaultMonitorConfig implements TaskMonitorConfig {

    @Override
    public int maxRetryTimes() {
        return 3;
    }
}
