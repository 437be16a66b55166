// Stand-in for app hrcs (HR common services): privacy statements and their signing, read from and
// written to the stand-in's store: hrcs_privacyrelation (bizappid, datasubjectidtype, statement),
// hrcs_privacyexec (bizappid, datasubjectidtype, datasubjectid, execstatus, exectime),
// hrcs_privacystatement (number, name, bizappid, enable) and hrcs_privacysign (user, statement,
// signtime).
package stubs.apps.hrcs;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.apps.AppRows;
import stubs.platform.DataStore;

public class IHRCSPrivacyService {

    /** Marks the execution rows of the data subjects completed ("2") at the time; gives the ids of the rows marked. */
    public Object[] setExecStatueCompletedBatch(String bizAppId, String dataSubjectIdType, List<String> dataSubjectIds,
                                                Date execTime) {
        List<DynamicObject> rows = AppRows.load("hrcs_privacyexec", new QFilter("bizappid", "=", bizAppId),
                new QFilter("datasubjectidtype", "=", dataSubjectIdType), new QFilter("datasubjectid", "in", dataSubjectIds));
        rows.forEach(row -> {
            row.set("execstatus", "2");
            row.set("exectime", execTime);
        });
        DataStore.save(rows.toArray(new DynamicObject[0]));
        return rows.stream().map(DynamicObject::getPkValue).toArray();
    }

    public DynamicObject[] getPrivacyRelation(String bizAppId, String dataSubjectIdType) {
        return AppRows.load("hrcs_privacyrelation", new QFilter("bizappid", "=", bizAppId),
                new QFilter("datasubjectidtype", "=", dataSubjectIdType)).toArray(new DynamicObject[0]);
    }

    /**
     * The enabled statements of the app ("bizAppId") with whether the user ("user", else the
     * current user) signed each: {"success": true, "data": [{id, number, name, signed}]}.
     */
    public Map<String, Object> getPrivacySigningList(Map<String, Object> query) {
        long userId = userOf(query);
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject statement : AppRows.load("hrcs_privacystatement", new QFilter("bizappid", "=", query.get("bizAppId")),
                new QFilter("enable", "=", "1"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", statement.getPkValue());
            item.put("number", statement.getString("number"));
            item.put("name", statement.getString("name"));
            item.put("signed", !AppRows.load("hrcs_privacysign", new QFilter("user", "=", userId),
                    new QFilter("statement", "=", statement.getPkValue())).isEmpty());
            data.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    /** Records a signature for each {"user", "statement"}; {"success": true, "count": signatures saved}. */
    public Map<String, Object> signPrivacy(List<Map<String, Object>> params) {
        int count = 0;
        for (Map<String, Object> param : params) {
            long userId = userOf(param);
            Object statement = param.get("statement");
            if (statement == null || !AppRows.load("hrcs_privacysign", new QFilter("user", "=", userId),
                    new QFilter("statement", "=", statement)).isEmpty()) {
                continue;
            }
            DynamicObject sign = DataStore.newRow("hrcs_privacysign");
            sign.set("user", userId);
            sign.set("statement", statement);
            sign.set("signtime", new Date());
            DataStore.save(sign);
            count++;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("count", count);
        return result;
    }

    private static long userOf(Map<String, Object> map) {
        Object user = map.get("user");
        if (user == null) {
            return RequestContext.get().getCurrUserId();
        }
        return user instanceof Number ? ((Number) user).longValue() : Long.parseLong(user.toString());
    }
}
