// Stand-in for the platform: the scheduler's management service. Jobs are the stored rows of
// sch_job, schedules (a job's timed plan) those of sch_schedule; disabling sets enable to false.
package kd.bos.schedule.api;

import kd.bos.dataentity.entity.DynamicObject;
import stubs.platform.DataStore;

public class ScheduleManager {

    public void disableJob(String jobId) {
        disable("sch_job", jobId);
    }

    public void disableSchedule(String scheduleId) {
        disable("sch_schedule", scheduleId);
    }

    private static void disable(String entity, String id) {
        DynamicObject row = DataStore.loadSingle(entity, id);
        if (row != null) {
            row.set("enable", false);
            DataStore.save(row);
        }
    }
}
