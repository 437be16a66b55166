// Stand-in for the platform: reads registered apps from the stand-in's store (bos_devportal_bizapp).
package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import stubs.platform.DataStore;

public final class AppReader {

    private AppReader() {
    }

    public static String getAppNumberById(String appId) {
        DynamicObject app = appId == null ? null : DataStore.loadSingle("bos_devportal_bizapp", appId);
        return app == null ? null : app.getString("number");
    }
}
