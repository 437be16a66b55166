// Stand-in for the platform: the host's own start and reset. reset() empties every in-JVM state
// of the stand-in (store, metadata, context, counters ...), as a fresh host would have it.
package stubs.platform;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public final class Host {

    private Host() {
    }

    public static void reset() {
        DataStore.reset();
        PrivacyCenterUtils.reset();
        CodeRuleServiceHelper.reset();
        CacheFactory.reset();
        Permissions.reset();
        RecordingFormView.reset();
        kd.bos.servicehelper.schedule.ScheduleServiceHelper.reset();
        kd.bos.db.DB.reset();
        kd.bos.orm.datamanager.DataEntityCacheManager.reset();
        kd.bos.servicehelper.ISVServiceHelper.setISVInfo(null);
        kd.bos.servicehelper.parameter.SystemParamServiceHelper.reset();
        kd.hr.hbp.bussiness.cert.HRBizCertSignHelper.reset();
        kd.bos.form.FormMetadataCache.reset();
        kd.bos.dlock.DLock.reset();
        kd.bos.schedule.executor.TaskHelper.reset();
        kd.bos.schedule.form.TaskClientProxy.reset();
        MessageQueue.reset();
        kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory.clear();
        RequestContext.set(null);
    }

    /** The project's settings file of that name on the class path (empty when there is none). */
    static Properties settings(String resource) {
        Properties settings = new Properties();
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("can not read " + resource, e);
        }
        return settings;
    }

    /** Resets the host and sets the current context for a user of an org in an account. */
    public static RequestContext start(long userId, long orgId, String accountId) {
        reset();
        RequestContext context = RequestContext.getOrCreate();
        context.setCurrUserId(userId);
        context.setOrgId(orgId);
        context.setAccountId(accountId);
        context.setTraceId(Long.toHexString(System.nanoTime()));
        return context;
    }
}
