// Stand-in for the platform: the attachments of bills, kept as bd_attachment rows (billtype = entity
// number, interid = bill id as text, attachmentpanel = field key, name, size, url ..., temporary).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    /**
     * The attachments of the given bills in the given attachment field, by bill id as text, each
     * attachment as its row's values; temporary ones only when asked for.
     */
    public static Map<String, List<Map<String, Object>>> getAttachments(String entityNumber, Object[] pkIds,
                                                                        String attachmentKey, boolean includeTemp) {
        List<String> interIds = Arrays.stream(pkIds).map(String::valueOf).collect(Collectors.toList());
        QFilter filter = new QFilter("billtype", "=", entityNumber).and("interid", "in", interIds)
                .and("attachmentpanel", "=", attachmentKey);
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject row : DataStore.load("bd_attachment", new QFilter[]{filter}, null, 0, -1)) {
            if (includeTemp || !row.getBoolean("temporary")) {
                result.computeIfAbsent(row.getString("interid"), key -> new ArrayList<>())
                        .add(new HashMap<>(row.values()));
            }
        }
        return result;
    }
}
