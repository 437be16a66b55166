// Stand-in for the platform: calls a service of an HR master-data (hrmp cloud) app through the
// dispatcher, so the call reaches the stand-in class stubs.apps.<appId>.<serviceName>.
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        return DispatchServiceHelper.invokeBizService("hrmp", appId, serviceName, methodName, params);
    }
}
