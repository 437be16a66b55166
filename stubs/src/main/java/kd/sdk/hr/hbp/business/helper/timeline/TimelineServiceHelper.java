// Stand-in for the platform: the HR timeline service. It saves dated versions (startdate/enddate)
// of an entity into the stand-in's store: create takes only new rows, update only stored ones,
// and neither takes a row whose end is before its start.
package kd.sdk.hr.hbp.business.helper.timeline;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.timeline.api.TimelineResultInfo;
import stubs.platform.DataStore;

public final class TimelineServiceHelper {

    private TimelineServiceHelper() {
    }

    public static HrApiResponse<TimelineResultInfo> createTimespans(String entity, DynamicObject[] rows) {
        return save(entity, rows, false);
    }

    public static HrApiResponse<TimelineResultInfo> updateTimespans(String entity, DynamicObject[] rows) {
        return save(entity, rows, true);
    }

    private static HrApiResponse<TimelineResultInfo> save(String entity, DynamicObject[] rows, boolean update) {
        for (DynamicObject row : rows) {
            Date start = row.getDate("startdate");
            Date end = row.getDate("enddate");
            if (start == null || (end != null && end.before(start))) {
                return HrApiResponse.fail("invalid date range: " + row.getPkValue());
            }
            boolean stored = row.getPkValue() != null && DataStore.loadSingle(entity, row.getPkValue()) != null;
            if (stored != update) {
                return HrApiResponse.fail((update ? "no such version: " : "version exists: ") + row.getPkValue());
            }
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : DataStore.save(rows)) {
            ids.add(row.getPkValue());
        }
        return HrApiResponse.success(new TimelineResultInfo(ids));
    }
}
