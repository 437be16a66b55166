// Stand-in for the platform: the history-model service. An entity's record has a current row
// (iscurrentversion true, id = boid) and dated versions (iscurrentversion false, same boid,
// bsed..bsled, datastatus "0" when it starts after today, else "1"). Creating a version cuts the
// version it starts in and runs until the next version (or 2999-12-31); the current row then takes
// the values of the version in force today. Revising changes stored versions in place and logs each
// revision (entity hbp_revisedlog: entitynumber, dataid, boid, opname, creator, createtime).
package kd.sdk.hr.hbp.business.helper.history;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import stubs.platform.DataStore;

public final class HisModelServiceHelper {

    public static final String REVISE_LOG_ENTITY = "hbp_revisedlog";

    private HisModelServiceHelper() {
    }

    public static HrApiResponse<HisCreateVersionReturnData> createDataVersions(HisCreateVersionParam param) {
        String entity = param.getEntityNumber();
        HisCreateVersionReturnData result = new HisCreateVersionReturnData();
        for (DynamicObject data : param.getDataList()) {
            Date bsed = data.getDate("bsed");
            if (bsed == null) {
                throw new KDBizException("history version without bsed: " + entity);
            }
            bsed = dayStart(bsed);
            long boId = data.getLong("boid");
            boolean isNew = boId == 0L;
            if (isNew) {
                boId = ID.genLongId();
            }
            List<DynamicObject> versions = isNew ? new ArrayList<>() : versionsOf(entity, boId);
            List<DynamicObject> changed = new ArrayList<>();
            Date bsled = HRDateTimeUtils.getSysMaxDate();
            for (DynamicObject version : versions) {
                Date start = version.getDate("bsed");
                Date end = version.getDate("bsled");
                if (start.after(bsed) && start.before(HRDateTimeUtils.addDay(bsled, 1))) {
                    bsled = HRDateTimeUtils.addDay(start, -1);
                } else if (!start.after(bsed) && !end.before(bsed)) {
                    if (start.equals(bsed)) {
                        bsled = end;
                        version.set("datastatus", "-2");
                    } else {
                        version.set("bsled", HRDateTimeUtils.addDay(bsed, -1));
                    }
                    changed.add(version);
                }
            }
            DynamicObject version = DataStore.copy(data);
            if (version.getLong("id") == 0L || version.getLong("id") == boId) {
                version.set("id", ID.genLongId());
            }
            version.set("boid", boId);
            version.set("iscurrentversion", Boolean.FALSE);
            version.set("bsed", bsed);
            version.set("bsled", bsled);
            version.set("datastatus", bsed.after(today()) ? "0" : "1");
            Date firstBsed = versions.stream().filter(v -> !"-2".equals(v.getString("datastatus")))
                    .map(v -> v.getDate("bsed")).min(Comparator.naturalOrder()).orElse(bsed);
            version.set("firstbsed", firstBsed.before(bsed) ? firstBsed : bsed);
            changed.add(version);
            DataStore.save(changed.toArray(new DynamicObject[0]));
            result.getVersionIds().add(version.getLong("id"));
            result.getBoIds().add(boId);
            refreshCurrent(entity, boId);
        }
        return HrApiResponse.success(result);
    }

    public static HrApiResponse<HisReviseReturnData> reviseVersions(HisReviseParam param) {
        HisReviseReturnData result = new HisReviseReturnData();
        long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject data : param.getDataList()) {
            String entity = data.getDynamicObjectType().getName();
            DynamicObject stored = DataStore.loadSingle(entity, data.getPkValue());
            if (stored == null || stored.getBoolean("iscurrentversion")) {
                throw new KDBizException("no stored version to revise: " + entity + " " + data.getPkValue());
            }
            DynamicObject revised = DataStore.copy(data);
            // a revision changes the version's data, not its dates or place in the record
            for (String kept : new String[]{"boid", "bsed", "bsled", "iscurrentversion", "datastatus", "firstbsed"}) {
                revised.set(kept, stored.get(kept));
            }
            DataStore.save(revised);
            DynamicObject log = DataStore.newRow(REVISE_LOG_ENTITY);
            log.set("entitynumber", entity);
            log.set("dataid", revised.getLong("id"));
            log.set("boid", revised.getLong("boid"));
            log.set("opname", "revise");
            log.set("creator", userId);
            log.set("createtime", new Date());
            DataStore.save(log);
            result.getRevisedIds().add(revised.getLong("id"));
            refreshCurrent(entity, revised.getLong("boid"));
        }
        return HrApiResponse.success(result);
    }

    /** The revision logs of the entity's versions (or records) with those ids, oldest first. */
    public static DynamicObjectCollection queryReviseLogs(String entityNumber, List<Long> ids) {
        QFilter filter = new QFilter("entitynumber", "=", entityNumber)
                .and(new QFilter("dataid", "in", ids).or(new QFilter("boid", "in", ids)));
        DynamicObjectCollection logs = new DynamicObjectCollection(DataStore.type(REVISE_LOG_ENTITY), null);
        logs.addAll(DataStore.load(REVISE_LOG_ENTITY, new QFilter[]{filter}, "createtime,id", 0, 0));
        return logs;
    }

    private static List<DynamicObject> versionsOf(String entity, long boId) {
        QFilter filter = new QFilter("boid", "=", boId).and(new QFilter("iscurrentversion", "=", Boolean.FALSE))
                .and(new QFilter("datastatus", "in", new String[]{"0", "1"}));
        return DataStore.load(entity, new QFilter[]{filter}, "bsed", 0, 0);
    }

    /** The current row takes the values of the version in force today (or the first one, before it starts). */
    private static void refreshCurrent(String entity, long boId) {
        List<DynamicObject> versions = versionsOf(entity, boId);
        if (versions.isEmpty()) {
            return;
        }
        Date today = today();
        DynamicObject source = versions.get(0);
        for (DynamicObject version : versions) {
            if (!version.getDate("bsed").after(today) && !version.getDate("bsled").before(today)) {
                source = version;
            }
        }
        DynamicObject current = DataStore.loadSingle(entity, boId);
        if (current == null) {
            current = DataStore.newRow(entity);
        }
        Map<String, Object> keep = new LinkedHashMap<>();
        keep.put("id", boId);
        keep.put("boid", boId);
        keep.put("iscurrentversion", Boolean.TRUE);
        keep.put("sourcevid", source.getLong("id"));
        HRDynamicObjectUtils.copy(source, current);
        keep.forEach(current::set);
        DataStore.save(current);
    }

    private static Date today() {
        return dayStart(new Date());
    }

    private static Date dayStart(Date date) {
        return Date.from(date.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate()
                .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
    }
}
