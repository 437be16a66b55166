// Stand-in for the platform: the SDK's customer extension plug-in that picks an attendance file's
// mobile scheme among the schemes whose rules the file matched.
package kd.sdk.wtc.wtbs.business.mobilescheme;

import java.util.List;
import java.util.Map;

public interface ISchemeMatchExtPlugin {

    /**
     * The scheme id the file gets, or null to keep the one chosen so far. The matched ids are in
     * the schemes' order; schemes maps every scheme id to its rule JSON.
     */
    Long matchScheme(String sceneNumber, Long attFileId, List<Long> matchedSchemeIds, Map<Long, String> schemes);
}
