// Stand-in for the platform: opens an app's home page or one of its menus in the portal, shown
// through the given view (a menu opens its form; an app opens a page whose form id is the app's
// number).
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public final class OpenPageUtils {

    private OpenPageUtils() {
    }

    public static void openApp(String appNumber, String pageId, Map<String, Object> customParams, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(appNumber);
        parameter.setAppId(appNumber);
        parameter.setPageId(pageId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParams(customParams);
        view.showForm(parameter);
    }

    public static void openMenu(IFormView view, String menuId, String appId, Map<String, Object> customParams) {
        for (AppMenuInfo menu : AppMetadataCache.getAppMenusInfoByAppId(appId)) {
            if (menu.getId().equals(menuId)) {
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId(menu.getFormId());
                parameter.setAppId(appId);
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.setCustomParams(customParams);
                view.showForm(parameter);
                return;
            }
        }
    }
}
