// Stand-in for app haos (admin organisation): batch queries over the admin org versions in the
// stand-in's store (haos_adminorghr: id, boid, number, name, parentorg = the parent's boid,
// enable, bsed, bsled). An org's long number joins the numbers from the root down with "!".
package stubs.apps.haos;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.apps.AppRows;

public class IHAOSBatchAdminOrgInfoQueryService {

    private static final String ORG = "haos_adminorghr";

    /** The versions of each org in force at some time in [startDate, endDate], by boid. */
    public Map<Long, List<Map<String, Object>>> queryAdminOrgVersionByTimePeriodToMap(Date startDate, Date endDate,
                                                                                      List<Long> boIds) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject row : AppRows.load(ORG, "boid,bsed", AppRows.versionsIn(boIds, startDate, endDate))) {
            result.computeIfAbsent(AppRows.longValue(row, "boid"), k -> new ArrayList<>()).add(toMap(row));
        }
        return result;
    }

    /** Every version of the orgs, ordered by boid and bsed. */
    public DynamicObject[] queryAdminOrgHisByBoids(List<Long> boIds) {
        return AppRows.load(ORG, "boid,bsed", new QFilter("boid", "in", boIds)).toArray(new DynamicObject[0]);
    }

    /**
     * The orgs under each given org on the date (not the org itself), down to the given number of
     * levels (all when null): one map per sub org, its boid under "orgId", with the org asked
     * about under "parentOrgId" and the depth under "level".
     */
    public List<Map<String, Object>> querySubOrgToList(List<Long> orgIds, Date date, Integer level) {
        List<DynamicObject> versions = versionsOn(date);
        List<Map<String, Object>> result = new ArrayList<>();
        for (Long orgId : orgIds) {
            collectSubs(versions, orgId, orgId, 1, level, result);
        }
        return result;
    }

    private void collectSubs(List<DynamicObject> versions, Long rootId, Long parentId, int depth, Integer maxLevel,
                             List<Map<String, Object>> result) {
        if (maxLevel != null && depth > maxLevel) {
            return;
        }
        for (DynamicObject row : versions) {
            if (parentId.equals(AppRows.longValue(row, "parentorg"))) {
                Map<String, Object> map = toMap(row);
                map.put("orgId", AppRows.longValue(row, "boid"));
                map.put("parentOrgId", rootId);
                map.put("level", depth);
                result.add(map);
                collectSubs(versions, rootId, AppRows.longValue(row, "boid"), depth + 1, maxLevel, result);
            }
        }
    }

    /** The structure of each org on the date, by its boid as text: boid, number, name, parent and long number. */
    public Map<String, Map<String, Object>> queryOrgStructToMap(List<Long> orgIds, Date date, boolean needLongInfo) {
        List<DynamicObject> versions = versionsOn(date);
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            DynamicObject org = versionOf(versions, orgId);
            if (org == null) {
                continue;
            }
            Map<String, Object> map = toMap(org);
            if (needLongInfo) {
                StringBuilder longNumber = new StringBuilder(AppRows.stringValue(org, "number"));
                StringBuilder longName = new StringBuilder(String.valueOf(AppRows.stringValue(org, "name")));
                DynamicObject parent = versionOf(versions, AppRows.longValue(org, "parentorg"));
                for (int guard = 0; parent != null && guard < 100; guard++) {
                    longNumber.insert(0, AppRows.stringValue(parent, "number") + "!");
                    longName.insert(0, AppRows.stringValue(parent, "name") + "_");
                    parent = versionOf(versions, AppRows.longValue(parent, "parentorg"));
                }
                map.put("longnumber", longNumber.toString());
                map.put("longname", longName.toString());
            }
            result.put(String.valueOf(orgId), map);
        }
        return result;
    }

    private static List<DynamicObject> versionsOn(Date date) {
        List<DynamicObject> versions = new ArrayList<>();
        for (DynamicObject row : AppRows.load(ORG, "boid,bsed")) {
            if (AppRows.covers(row, "bsed", "bsled", date)) {
                versions.add(row);
            }
        }
        return versions;
    }

    private static DynamicObject versionOf(List<DynamicObject> versions, Long boId) {
        if (boId == null) {
            return null;
        }
        for (DynamicObject row : versions) {
            if (boId.equals(AppRows.longValue(row, "boid"))) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", AppRows.longValue(row, "id"));
        map.put("boid", AppRows.longValue(row, "boid"));
        map.put("number", AppRows.stringValue(row, "number"));
        map.put("name", AppRows.stringValue(row, "name"));
        map.put("parentorg", AppRows.longValue(row, "parentorg"));
        map.put("enable", AppRows.stringValue(row, "enable"));
        map.put("bsed", AppRows.value(row, "bsed"));
        map.put("bsled", AppRows.value(row, "bsled"));
        return map;
    }
}
