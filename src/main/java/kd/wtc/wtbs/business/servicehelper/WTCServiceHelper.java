/*
 * Forwards remote business-service calls to DispatchServiceHelper.invokeBizService, with each
 * method fixing the cloud id and sometimes the app id, so callers pass only what varies. The
 * result is cast to the caller's type T without a check. Because of generic erasure, a wrong
 * expected type fails with ClassCastException where the caller uses the value, not inside these
 * methods.
 */
package kd.wtc.wtbs.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

public class WTCServiceHelper {

    /**
     * Uses cloud id "hr"; appId, serviceName, methodName and the varargs array are passed on
     * unchanged.
     */
    public static <T> T invokeHRService(final String appId, final String serviceName,
                                        final String methodName, Object... paras) {
        return (T) invokeBizService("hr",  appId, serviceName, methodName, paras);
    }

    /**
     * Same as invokeHRService, but with cloud id "hrmp".
     */
    public static <T> T invokeHRMPService(final String appId, final String serviceName,
                                        final String methodName, Object... paras) {
        return (T) invokeBizService("hrmp",  appId, serviceName, methodName, paras);
    }

    /**
     * General form that the two methods above delegate to; nothing is caught here, so any
     * exception from the dispatch call reaches the caller.
     */
    public static <T> T invokeBizService(final String cloudId,final String appId, final String serviceName,
                                        final String methodName, Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService(cloudId,appId, serviceName, methodName, paras);
    }

    /**
     * Fixes cloud id "wtc" and calls DispatchServiceHelper directly rather than going through
     * invokeBizService.
     */
    public static <T> T invokeWtcBizService(final String appId, final String serviceName,
                                            final String methodName, Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", appId, serviceName, methodName, paras);
    }


  @SdkDeprecated
  public static <T> T invokeWtcWtpBizService(final String serviceName, final String methodName, Object... paras) {
    return (T) DispatchServiceHelper.invokeBizService("wtc", "wtp", serviceName, methodName, paras);
  }

  public static <T> T invokeWtcWtteBizService(final String serviceName, final String methodName, Object... paras) {
    return (T) DispatchServiceHelper.invokeBizService("wtc", "wtte", serviceName, methodName, paras);
  }


  public static <T> T invokeWtcWtpmBizService(final String serviceName, final String methodName, Object... paras) {
    return (T) DispatchServiceHelper.invokeBizService("wtc", "wtpm", serviceName, methodName, paras);
  }

  public static <T> T invokeWtcWtsBizService(final String serviceName, final String methodName, Object... paras) {
    return (T) DispatchServiceHelper.invokeBizService("wtc", "wts", serviceName, methodName, paras);
  }
    public static <T> T invokeWtcWtisBizService(final String serviceName, final String methodName, Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtis", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtabmBizService(final String serviceName, final String methodName, Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtabm", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtamBizService(final String serviceName, final String methodName, Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtam", serviceName, methodName, paras);
    }

    /**
     * Last of the fixed-app variants, with app id "wtom".
     */
    public static <T> T invokeWtcWtomBizService(final String serviceName, final String methodName, Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtom", serviceName, methodName, paras);
    }


}
