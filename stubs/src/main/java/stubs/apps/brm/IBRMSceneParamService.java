// Stand-in for app brm (business rule management): the input parameters of a rule scene, read
// from the stand-in's store (brm_scene: number, name, entry "inputparams" with number, type,
// inputobject = an entity number, inputdynprop = a comma list of its fields).
package stubs.apps.brm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import stubs.apps.AppRows;
import stubs.platform.DataStore;

public class IBRMSceneParamService {

    /**
     * One map per input parameter of the scene: number, type, inputobject (a row of
     * bos_entityobject carrying the entity number) and inputdynprop (one {"number": field} per
     * field). An unknown scene has none.
     */
    public List<Map<String, Object>> getSceneInputParams(Long sceneId) {
        List<Map<String, Object>> params = new ArrayList<>();
        DynamicObject scene = AppRows.loadOne("brm_scene", sceneId);
        if (scene == null) {
            return params;
        }
        for (DynamicObject input : scene.getDynamicObjectCollection("inputparams")) {
            Map<String, Object> param = new LinkedHashMap<>();
            param.put("number", input.getString("number"));
            param.put("type", input.getString("type"));
            String entity = input.getString("inputobject");
            if (entity != null) {
                DynamicObject object = DataStore.newRow("bos_entityobject");
                object.set("id", entity);
                object.set("number", entity);
                param.put("inputobject", object);
            }
            List<Map<String, String>> props = new ArrayList<>();
            String fields = input.getString("inputdynprop");
            if (fields != null && !fields.trim().isEmpty()) {
                Arrays.stream(fields.split(",")).map(String::trim).filter(f -> !f.isEmpty()).forEach(f -> {
                    Map<String, String> prop = new LinkedHashMap<>();
                    prop.put("number", f);
                    props.add(prop);
                });
            }
            param.put("inputdynprop", props);
            params.add(param);
        }
        return params;
    }
}
