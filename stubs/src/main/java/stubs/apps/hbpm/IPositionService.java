// Stand-in for app hbpm (position management): the position service, answering from the position
// versions in the stand-in's store (hbpm_positionhr: id, boid, number, name, enable, bsed, bsled).
package stubs.apps.hbpm;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import stubs.apps.AppRows;
import stubs.platform.DataStore;

public class IPositionService {

    /** The versions of each position in force at some time in [startDate, endDate], with the selected fields, by boid. */
    public HrApiResponse<Map<Long, List<DynamicObject>>> queryPositionHisVersion(List<Long> boIds, Date startDate,
                                                                                Date endDate, String selectFields) {
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>();
        for (DynamicObject row : DataStore.query("hbpm_positionhr", selectFields,
                AppRows.versionsIn(boIds, startDate, endDate), "boid,bsed", 0)) {
            result.computeIfAbsent(row.getLong("boid"), k -> new ArrayList<>()).add(row);
        }
        return HrApiResponse.success(result);
    }
}
