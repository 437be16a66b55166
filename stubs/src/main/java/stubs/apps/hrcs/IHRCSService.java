// Stand-in for app hrcs (HR common services): prompt texts, read from the stand-in's store
// (hrcs_prompt: promptform, promptfield, content, enable, seq). A content may hold ${field}
// places; the "ForString" queries fill them from the given data row, the "Content" queries give
// the texts as stored.
package stubs.apps.hrcs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.apps.AppRows;
import stubs.platform.DataStore;

public class IHRCSService {

    private static final String PROMPT = "hrcs_prompt";
    private static final Pattern PLACE = Pattern.compile("\\$\\{([\\w.]+)}");

    public List<String> queryPromptForString(String formKey, String fieldKey, DynamicObject data) {
        List<String> texts = new ArrayList<>();
        for (String content : contents(formKey, fieldKey)) {
            texts.add(fill(content, data));
        }
        return texts;
    }

    public Map<String, Map<String, Set<String>>> queryPromptForString(Map<String, Set<String>> fieldsByForm,
                                                                     Map<String, DynamicObject> dataByForm) {
        return batch(fieldsByForm, dataByForm, true);
    }

    public List<String> queryPromptContent(String formKey, String fieldKey, DynamicObject data) {
        return contents(formKey, fieldKey);
    }

    public Map<String, Map<String, Set<String>>> queryPromptContent(Map<String, Set<String>> fieldsByForm,
                                                                   Map<String, DynamicObject> dataByForm) {
        return batch(fieldsByForm, dataByForm, false);
    }

    /** The content of one prompt row, or null when there is none. */
    public String getContent(Long promptId) {
        DynamicObject row = AppRows.loadOne(PROMPT, promptId);
        return row == null ? null : row.getString("content");
    }

    private Map<String, Map<String, Set<String>>> batch(Map<String, Set<String>> fieldsByForm,
                                                       Map<String, DynamicObject> dataByForm, boolean fill) {
        Map<String, Map<String, Set<String>>> result = new LinkedHashMap<>();
        fieldsByForm.forEach((formKey, fields) -> {
            Map<String, Set<String>> byField = new LinkedHashMap<>();
            for (String field : fields) {
                DynamicObject data = dataByForm == null ? null : dataByForm.get(formKey);
                List<String> texts = fill ? queryPromptForString(formKey, field, data) : contents(formKey, field);
                if (!texts.isEmpty()) {
                    byField.put(field, new LinkedHashSet<>(texts));
                }
            }
            result.put(formKey, byField);
        });
        return result;
    }

    private static List<String> contents(String formKey, String fieldKey) {
        List<String> texts = new ArrayList<>();
        for (DynamicObject row : AppRows.load(PROMPT, "seq", new QFilter("promptform", "=", formKey),
                new QFilter("promptfield", "=", fieldKey), new QFilter("enable", "=", "1"))) {
            texts.add(row.getString("content"));
        }
        return texts;
    }

    private static String fill(String content, DynamicObject data) {
        if (content == null) {
            return null;
        }
        Matcher m = PLACE.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = data == null ? null : DataStore.path(data, m.group(1));
            if (value instanceof DynamicObject) {
                Object name = ((DynamicObject) value).get("name");
                value = name != null ? name : ((DynamicObject) value).getPkValue();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
