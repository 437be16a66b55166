// Stand-in for app hbjm (job management): the job service, answering from the job versions in the
// stand-in's store (hbjm_jobhr: id, boid, number, name, bsed, bsled).
package stubs.apps.hbjm;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.api.HrApiResponse;
import stubs.apps.AppRows;
import stubs.platform.DataStore;

public class IHBJMJobService {

    /** The versions of the jobs that are in force at some time in [startDate, endDate], ordered by boid and bsed. */
    public HrApiResponse<DynamicObjectCollection> queryJobHisInfoByBoIdToMap(Date startDate, Date endDate, List<Long> boIds) {
        DynamicObjectCollection rows = DataStore.query("hbjm_jobhr", "id,boid,number,name,bsed,bsled",
                AppRows.versionsIn(boIds, startDate, endDate), "boid,bsed", 0);
        return HrApiResponse.success(rows);
    }
}
