// Stand-in for app wtte (attendance calculation): the exception records of an attendance file on
// a day. Records are the wtte_exrecord rows of the stand-in's store: attfileid (the file's
// business id), owndate (the day they belong to), exconfig (the wtp_exconfig exception kind) and
// value (the amount found).
package stubs.apps.wtte;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import stubs.apps.AppRows;

public class IExRecordService {

    /**
     * One map per record of the file on the day given as "yyyy-MM-dd" (id, exconfig.id,
     * exconfig.name, value), in record id order (none for a day that cannot be read); only the given exception kinds when any are
     * given.
     */
    public List<Map<String, String>> getExInfoByAttFileBidDay(Long attFileBid, String chooseDate, Set<Long> abnormalConfig) {
        Date day = WTCDateUtils.str2Date(chooseDate, "yyyy-MM-dd");
        List<Map<String, String>> result = new ArrayList<>();
        if (day == null) {
            return result;
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("attfileid", "=", attFileBid));
        filters.add(new QFilter("owndate", ">=", day));
        filters.add(new QFilter("owndate", "<", WTCDateUtils.addDays(day, 1)));
        if (abnormalConfig != null && !abnormalConfig.isEmpty()) {
            filters.add(new QFilter("exconfig.id", "in", abnormalConfig));
        }
        for (DynamicObject record : AppRows.load("wtte_exrecord", "id", filters.toArray(new QFilter[0]))) {
            Map<String, String> info = new LinkedHashMap<>();
            info.put("id", AppRows.stringValue(record, "id"));
            info.put("exconfig.id", AppRows.stringValue(record, "exconfig"));
            info.put("exconfig.name", AppRows.nameOrId(record, "exconfig"));
            info.put("value", AppRows.stringValue(record, "value"));
            result.add(info);
        }
        return result;
    }
}
