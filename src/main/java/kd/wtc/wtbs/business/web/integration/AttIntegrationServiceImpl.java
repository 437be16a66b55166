/*
 * Opens the wtte settlement guide menu form in a new main tab for the calling view, preset to the
 * wtis_payattpushtask flow; getInstance returns the implementation as a bean from the application
 * context.
 */
package kd.wtc.wtbs.business.web.integration;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * @Description: 考勤集成服务实现类
 */
public class AttIntegrationServiceImpl implements IAttIntegrationService {

    public static AttIntegrationServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttIntegrationServiceImpl.class);
    }

    @Override
    public void jumpPayAttPushTask(IFormView view) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("wtte_settleguidemenu");
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The target page id is the caller's page id plus a fixed suffix, so each calling page
        // opens its own instance of the target page.
        param.setPageId(view.getPageId() + "wtis_payattpushtask");
        param.setHasRight(false);
        param.setAppId("wtte");
        param.setCustomParam("flow_cusparam", "wtis_payattpushtask");
        WtbsBusinessUtils.openTargetFormView(view, param, "wtte");
    }
}
