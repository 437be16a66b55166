/*
 * Static entry points that fire the attendance task extension plugins at four moments: main task
 * start and end, and sub-task start and end. Each method gets a plugin proxy from
 * WTCPluginProxyFactory for the plugin interface and its name, then passes a callback to
 * invokeReplace. That callback builds the event arguments and calls the plugin instance. Only the
 * main-task start callback catches exceptions from the plugin; the other three do not catch them.
 */
package kd.wtc.wtbs.business.task;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtbs.business.task.AfterSubTaskEndEventArgs;
import kd.sdk.wtc.wtbs.business.task.AfterTaskEndEventArgs;
import kd.sdk.wtc.wtbs.business.task.BeforeSubTaskStartEventArgs;
import kd.sdk.wtc.wtbs.business.task.BeforeTaskStartEventArgs;
import kd.sdk.wtc.wtbs.business.task.WTCSubTaskEndExtPlugin;
import kd.sdk.wtc.wtbs.business.task.WTCSubTaskStartExtPlugin;
import kd.sdk.wtc.wtbs.business.task.WTCTaskEndExtPlugin;
import kd.sdk.wtc.wtbs.business.task.WTCTaskStartExtPlugin;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;

public class WTCTaskExtHelper {
    private static final Log LOG = LogFactory.getLog(WTCTaskExtHelper.class);

    /**
     * 考勤主任务结束扩展接口
     * @param taskId
     * @param category
     * @param extParams
     */
    public static void afterTaskEnd(Long taskId,String category,Map<String, Object> extParams){

        WTCPluginProxyFactory.create(WTCTaskEndExtPlugin.class, WTCTaskEndExtPlugin.class.getName()).invokeReplace(instance->{
            // Serialized before the debug check, so the JSON is built on every call and then
            // reused by both log lines.
            String extParamsString = SerializationUtils.toJsonString(extParams);
            AfterTaskEndEventArgs afterTaskEndEventArgs = new AfterTaskEndEventArgs(taskId,category,extParams);
           if(LOG.isDebugEnabled()){
               LOG.debug("考勤主任务结束扩展接口开始 taskId={},category={},extParams={}",taskId,category,extParamsString);
           }
            instance.afterTaskEnd(afterTaskEndEventArgs);
            if(LOG.isDebugEnabled()) {
                LOG.debug("考勤主任务结束扩展接口结束 taskId={},category={},extParams={}", taskId, category,extParamsString);
            }
        });

    }

    /**
     * 考勤子任务结束扩展接口
     * @param taskId
     * @param subTaskId
     * @param category
     */
    public static void afterSubTaskEnd(Long taskId,Long subTaskId,String category){

        // Unlike afterTaskEnd, the caller passes no extParams here; they are read back from the
        // stored main task request.
        WTCPluginProxyFactory.create(WTCSubTaskEndExtPlugin.class, WTCSubTaskEndExtPlugin.class.getName()).invokeReplace(instance->{
            // Finds the main task record whose biztaskid equals the given taskId.
            QFilter qFilter = new QFilter("biztaskid","=",taskId);
            HRBaseServiceHelper taskService = new HRBaseServiceHelper("wtbs_maintask");
            DynamicObject taskDynamicObject = taskService.queryOne("id,biztaskid,taskreqstr_tag",qFilter);
            Map<String, Object> extParams = null;
            // When no record matches, extParams stays null and the event arguments carry null.
            if (taskDynamicObject != null) {
                // taskreqstr_tag holds the request serialized as Base64. The cast requires it to
                // be a WTCTaskRequestStd, and any other type throws ClassCastException.
                WTCTaskRequestStd wtcTaskRequestStd = (WTCTaskRequestStd) SerializationUtils.deSerializeFromBase64(taskDynamicObject.getString("taskreqstr_tag"));
                extParams = wtcTaskRequestStd.getExtParams();
            }

            String extParamsString = SerializationUtils.toJsonString(extParams);
            AfterSubTaskEndEventArgs afterSubTaskEndEventArgs = new AfterSubTaskEndEventArgs(taskId,subTaskId,category,extParams);
            if(LOG.isDebugEnabled()) {
                LOG.debug("考勤子任务结束扩展接口开始 taskId={},subTaskId={},category={},extParams={}",taskId,subTaskId,category,extParamsString);
            }
            instance.afterSubTaskEnd(afterSubTaskEndEventArgs);
            if(LOG.isDebugEnabled()) {
                LOG.debug("考勤子任务结束扩展接口结束 taskId={},subTaskId={},category={},extParams={}", taskId, subTaskId, category,extParamsString);
            }
        });

    }

    /**
     * 考勤主任务开始扩展接口
     * @param taskId
     * @param category
     */
    public static void beforeTaskStart(Long taskId,String category){

        WTCPluginProxyFactory.create(WTCTaskStartExtPlugin.class, WTCTaskStartExtPlugin.class.getName()).invokeReplace(instance->{
            BeforeTaskStartEventArgs beforeTaskStartEventArgs = new BeforeTaskStartEventArgs(taskId,category);
            // Start hooks log at info level on every call, while end hooks log only when debug is
            // enabled.
            LOG.info("考勤主任务开始扩展接口开始 taskId={},category={}",taskId,category);
            try{
                instance.beforeTaskStart(beforeTaskStartEventArgs);
            }catch (Exception ex){
                // Only the message is logged, without the stack trace, and the method returns
                // normally, so a failing plugin does not stop the main task from starting.
                LOG.warn("考勤主任务开始扩展接口执行异常 taskId={},category={},message={}",taskId,category,ex.getMessage());
            }
            LOG.info("考勤主任务开始扩展接口结束 taskId={},category={}",taskId,category);
        });
    }

    /**
     * 考勤子任务开始扩展接口
     * @param taskId
     * @param subTaskId
     * @param category
     */
    public static void beforeSubTaskStart(Long taskId,Long subTaskId,String category){

        WTCPluginProxyFactory.create(WTCSubTaskStartExtPlugin.class, WTCSubTaskStartExtPlugin.class.getName()).invokeReplace(instance->{
            BeforeSubTaskStartEventArgs beforeSubTaskStartEventArgs = new BeforeSubTaskStartEventArgs(taskId,subTaskId,category);
            LOG.info("考勤子任务开始扩展接口开始 taskId={},subTaskId={},category={}",taskId,subTaskId,category);
            // No catch here, unlike beforeTaskStart, so an exception from the plugin leaves this
            // callback.
            instance.beforeSubTaskStart(beforeSubTaskStartEventArgs);
            LOG.info("考勤子任务开始扩展接口结束 taskId={},subTaskId={},category={}",taskId,subTaskId,category);

        });

    }
}
