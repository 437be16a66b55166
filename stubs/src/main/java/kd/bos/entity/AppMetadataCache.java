// Stand-in for the platform: the registered apps, read from the stand-in's store (entity
// bos_devportal_bizapp: id, number, bizcloud). An unknown app gives null, as on the platform.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public final class AppMetadataCache {

    private static final String APP_ENTITY = "bos_devportal_bizapp";
    private static final String MENU_ENTITY = "bos_devportal_appmenu";

    private AppMetadataCache() {
    }

    /** The app whose id or number is given. */
    public static AppInfo getAppInfo(String appIdOrNumber) {
        if (appIdOrNumber == null) {
            return null;
        }
        AppInfo byNumber = getAppInfoByNumber(appIdOrNumber);
        if (byNumber != null) {
            return byNumber;
        }
        return find(new QFilter("id", "=", appIdOrNumber));
    }

    public static AppInfo getAppInfoByNumber(String number) {
        return number == null ? null : find(new QFilter("number", "=", number));
    }

    /**
     * The menus of the app whose id or number is given, read from the store (entity
     * bos_devportal_appmenu: id, appid, name, formid, entitynumber); none for an unknown app.
     */
    public static java.util.List<AppMenuInfo> getAppMenusInfoByAppId(String appIdOrNumber) {
        java.util.List<AppMenuInfo> menus = new java.util.ArrayList<>();
        AppInfo app = getAppInfo(appIdOrNumber);
        if (app == null) {
            return menus;
        }
        for (DynamicObject row : DataStore.load(MENU_ENTITY, new QFilter[]{new QFilter("appid", "=", app.getId())}, null, 0, 0)) {
            menus.add(new AppMenuInfo(row.getString("id"), row.getString("name"), row.getString("formid"),
                    row.getString("entitynumber")));
        }
        return menus;
    }

    private static AppInfo find(QFilter filter) {
        for (DynamicObject row : DataStore.load(APP_ENTITY, new QFilter[]{filter}, null, 0, 1)) {
            return new AppInfo(row.getString("id"), row.getString("number"), row.getString("bizcloud"));
        }
        return null;
    }
}
