// Stand-in for the platform: reads the scheduler's stored jobs (rows of sch_job: number, name,
// appid, taskclassname) as JobInfo.
package kd.bos.schedule.dao.dbImpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.JobInfo;
import stubs.platform.DataStore;

public class DbJobDao {

    /** The stored job of this id, or null. */
    public JobInfo get(String jobId) {
        DynamicObject row = DataStore.loadSingle("sch_job", jobId);
        if (row == null) {
            return null;
        }
        JobInfo jobInfo = new JobInfo();
        jobInfo.setId(jobId);
        jobInfo.setNumber(row.getString("number"));
        jobInfo.setName(row.getString("name"));
        jobInfo.setAppId(row.getString("appid"));
        jobInfo.setTaskClassname(row.getString("taskclassname"));
        return jobInfo;
    }
}
