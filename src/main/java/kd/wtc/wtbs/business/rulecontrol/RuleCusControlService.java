/*
 * Talks to the custom rule control of a form: updateControlData sends one named piece of data
 * ("value", "clearAll", "date", "pageState" ...) to the control with the given key through the
 * view.
 */
package kd.wtc.wtbs.business.rulecontrol;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class RuleCusControlService {

    private RuleCusControlService() {
    }

    public static void updateControlData(IFormView view, String controlKey, String dataKey, Object value) {
        Map<String, Object> data = new HashMap<>(2);
        data.put(dataKey, value);
        view.updateControlMetadata(controlKey, data);
    }
}
