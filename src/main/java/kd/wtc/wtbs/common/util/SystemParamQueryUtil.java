/*
 * Reads system parameters of the wtc apps. Parameters are read for the attendance root org, which
 * is the HR root org, so the answer does not depend on the caller's org.
 */
package kd.wtc.wtbs.common.util;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;

public final class SystemParamQueryUtil {

    private SystemParamQueryUtil() {
    }

    /** The attendance root org (0 when there is none). */
    public static long getWTCRootOrg() {
        Long rootOrg = OrgServiceUtil.getHRRootOrgId();
        return rootOrg == null ? 0L : rootOrg;
    }

    /** The value of the parameter key of the app with that number, at the root org. */
    public static Object getValueByAppNumAndKey(String appNumber, String key) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
        AppParam appParam = new AppParam(appInfo.getId(), getWTCRootOrg());
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
    }

    /** A custom parameter of the apps, as the WTC parameters give it (null when unset). */
    public static String getAppCustomParameter(String key) {
        return WTCAppContextHelper.getWTCParams().getString(key);
    }

    /** The bill settings among the parameters of the wtp app, at the root org. */
    public static BillSystemParam getBillSystemParam() {
        AppParam appParam = new AppParam(AppMetadataCache.getAppInfo("wtp").getId(), getWTCRootOrg());
        return new BillSystemParam(SystemParamServiceHelper.loadAppParameterFromCache(appParam));
    }
}
