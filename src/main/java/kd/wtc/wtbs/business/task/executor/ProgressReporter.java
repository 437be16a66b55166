/*
 * A task that feeds its progress (0 to 100, with an optional text and custom data) back to the
 * scheduler.
 */
package kd.wtc.wtbs.business.task.executor;

import java.util.Map;

public interface ProgressReporter {

    int getReportedProgress();

    void reportProgress(int progress, String desc, Map<String, Object> customData);

    void reportProgress(int progress);

    void reportCustomData(Map<String, Object> customData);
}
