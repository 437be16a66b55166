/*
 * The customer extension plug-ins registered for one plug-in point. invokeReplace hands every
 * plug-in, in the order they were registered, to the given call; invokeReplaceIfPresent does the
 * same and is meant for callers that did not check hasPlugin first.
 */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {

    private final List<T> plugins;

    WTCPluginProxy(List<T> plugins) {
        this.plugins = Collections.unmodifiableList(new ArrayList<>(plugins));
    }

    public List<T> getPlugins() {
        return plugins;
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    public void invokeReplace(Consumer<T> call) {
        plugins.forEach(call);
    }

    public void invokeReplaceIfPresent(Consumer<T> call) {
        if (hasPlugin()) {
            invokeReplace(call);
        }
    }
}
