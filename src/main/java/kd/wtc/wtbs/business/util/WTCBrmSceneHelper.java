/*
 * Lets customer extension plug-ins choose the scheme of each record of a rule scene (for example
 * "wtc_scene_mobilescheme") among the schemes the record's data matched. Each record starts with
 * its first matched scheme (0 when none matched); every plug-in, in its registration order, may
 * replace that choice.
 */
package kd.wtc.wtbs.business.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtbs.business.mobilescheme.ISchemeMatchExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;

public final class WTCBrmSceneHelper {

    private WTCBrmSceneHelper() {
    }

    /** Record id -> chosen scheme id, from record id -> matched scheme ids. */
    public static Map<Long, Long> matchSchemeExt(WTCPluginProxy<ISchemeMatchExtPlugin> pluginProxy,
                                                 Map<Long, List<Long>> matchedSchemeIds, String sceneNumber,
                                                 LinkedHashMap<Long, String> schemes) {
        Map<Long, Long> result = new HashMap<>(matchedSchemeIds.size());
        matchedSchemeIds.forEach((id, schemeIds) ->
                result.put(id, schemeIds == null || schemeIds.isEmpty() || schemeIds.get(0) == null ? 0L : schemeIds.get(0)));
        pluginProxy.invokeReplace(plugin -> matchedSchemeIds.forEach((id, schemeIds) -> {
            Long chosen = plugin.matchScheme(sceneNumber, id, schemeIds, schemes);
            if (chosen != null) {
                result.put(id, chosen);
            }
        }));
        return result;
    }
}
