/*
 * Sends one sharding task to a message queue. The message is a parameter map, and the queue is
 * chosen from the task category. dispatch first builds base parameters from the main task request
 * and the sharding task. It then adds the dispatch request's sharding parameters and the task
 * request's own parameters on top, so later maps overwrite earlier keys with the same name. A
 * publishing failure is wrapped in WTCBizException, and the method always returns null instead of
 * a DispatchInfo.
 */
package kd.wtc.wtbs.business.task.dispatch;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.mq.TaskMessagePublisher;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class TaskDispatchServiceWTCMQ implements WTCTaskDispatchService {

    protected final Log LOG = LogFactory.getLog(this.getClass());

    @Override
    public DispatchInfo dispatch(WTCTaskDispatchRequest dispatchRequest) {
        WTCTaskRequest taskRequest = dispatchRequest.getTaskRequest();
        WTCShardingTask shardingTask = dispatchRequest.getShardingTask();
        Map<String, Object> shardingParam = dispatchRequest.removeParams();
        Map<String, Object> customParam = getCustomParam(taskRequest, shardingTask);
        LOG.info("before dispatch, init params {}", customParam);
        // The order of the puts sets precedence. For example, if both the sharding parameters and
        // the request parameters hold "index", the request's value wins because it is added last.
        customParam.putAll(shardingParam);
        customParam.putAll(taskRequest.getParams());
        LOG.info("before dispatch, final params {}", customParam);
        // Every sharding task of one category goes to the same queue name.
        String queueName = TaskConfig.getQueueName(taskRequest.getCategory());
        try {
            TaskMessagePublisher.publish(queueName, customParam);
        } catch (Exception e) {
            throw new WTCBizException(e);
        }
        return null;
    }

    private Map<String, Object> getCustomParam(WTCTaskRequest taskRequest, WTCShardingTask shardingTask) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("mainTaskId", taskRequest.getTaskId());
        params.put("trial", taskRequest.isTrial() ? true : false);
        params.put("version", taskRequest.getVersion());
        params.put("source", taskRequest.getSource());
        params.put("creatorId", taskRequest.getCreatorId());
        params.put("category", taskRequest.getCategory());
        params.put("subTaskId", shardingTask.getSubTaskId());
        params.put("index", shardingTask.getIndex());
        // Only a WTCTaskRequestStd carries a date range. Its start and end are sent as "yyyy-MM-dd
        // HH:mm:ss" strings, so consumers receive text, not Date objects.
        if (taskRequest instanceof WTCTaskRequestStd) {
            WTCTaskRequestStd taskRequestStd = (WTCTaskRequestStd)taskRequest;
            params.put("startDate", WTCDateUtils.date2Str(taskRequestStd.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
            params.put("endDate", WTCDateUtils.date2Str(taskRequestStd.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        return params;
    }
}
