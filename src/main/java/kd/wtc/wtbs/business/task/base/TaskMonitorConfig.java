/*
 * Supplies the retry limits a main task is monitored with: how many retries are allowed, whether
 * engine crashes are always retried (off by default), and how many accidental errors are tolerated
 * (one by default).
 */
package kd.wtc.wtbs.business.task.base;

public interface TaskMonitorConfig {

    /**
     * ste = Sharding Task Engine
     */
    default boolean alwaysRetryWhenSTECrashed() {
        return false;
    }

    int maxRetryTimes();

    default int maxAccidentErrorTimes() {
        return 1;
    }

}
