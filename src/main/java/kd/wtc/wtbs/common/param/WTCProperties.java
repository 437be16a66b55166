/*
 * The wtc properties bean: the WTC parameters (project first, then system) as typed settings.
 */
package kd.wtc.wtbs.common.param;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class WTCProperties extends WTCParam {

    public WTCProperties() {
        super(key -> WTCAppContextHelper.getWTCParams().getString(key));
    }
}
