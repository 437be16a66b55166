/*
 * A queue consumer that runs one sharding task per message. It reads the sharding task id and
 * category from the message map, finds the executor for the category, and asks
 * WTCShardingExecutorManager for a slot. It then either acks the message or hands the ack details
 * to the executor, and runs the executor. Any failure before execution reports an exception log
 * for the sharding task and denies the message. A failure during execution is reported, but the
 * message is neither acked nor denied here.
 */
package kd.wtc.wtbs.business.task.executor.center;

import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.wtc.wtbs.business.task.base.ErrorMsgUtils;
import kd.wtc.wtbs.business.task.base.ShardingTaskExLog;
import kd.wtc.wtbs.business.task.base.ShardingTaskProgressReporter;
import kd.wtc.wtbs.business.task.base.ShardingTaskProgressReporterImpl;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class WTCTaskConsumer extends HRMessageConsumer {

    protected static final Log LOG = LogFactory.getLog(WTCTaskConsumer.class);

    /**
     * The default of 5,000,000,000 ns means a five-second wait before a message that got no slot
     * is denied.
     */
    private static long
        PARK_NANOS_BEFORE_DENY_MESSAGE = Long.parseLong(
        System.getProperty("wtc.task.st.park.nanos.befoer.deny", "5000000000"));

    private static volatile boolean BASED_RELIABLE_CHANNEL = Boolean.parseBoolean(
            System.getProperty("wtc.task.st.enable.reliable.channel", "true"));

    private static final ShardingTaskProgressReporter stReporter =
        new ShardingTaskProgressReporterImpl(TaskRepositoryImpl.getInstance());

    @Override
    public void consumeMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker) {

        Map<String, Object> params = (Map<String, Object>)message;

        // A missing id defaults to 0, and error reports then go to id 0. The value must be a Long:
        // an Integer throws ClassCastException, and a key present with a null value fails on
        // unboxing.
        long tmpShardingTaskId = (Long)params.getOrDefault("WTCShardingTaskId", 0L);
        LOG.info("WTCTaskConsumer accept task[shardingTaskId={}] and then begin parse param.", tmpShardingTaskId);

        // String.valueOf turns a missing category into the text "null". That text is not empty, so
        // it passes this check and reaches the executor lookup.
        String category = String.valueOf(params.get("category"));
        if (WTCStringUtils.isEmpty(category)) {
            String errMsg =
                String.format("WTCTaskConsumer detected message illegal, the message field category=%s", category);
            LOG.info(errMsg);
            reportError(tmpShardingTaskId, errMsg);
            messageAcker.deny(messageId);
            return;
        }

        WTCShardingAbleTask shardingTaskExecutor;
        try {
            shardingTaskExecutor = TaskConfig.getShardingTaskExecutor(category);
        } catch (Throwable exp) {
            String stackTraceMessage =
                "WTCTaskConsumer getShardingTaskExecutor error.\n" + ErrorMsgUtils.getStackTraceMessage(exp, 50);
            LOG.info(stackTraceMessage);
            reportError(tmpShardingTaskId, stackTraceMessage);
            messageAcker.deny(messageId);
            return;
        }
        if (shardingTaskExecutor == null) {
            String errMsg =
                String.format("WTCTaskConsumer can not find ShardingTaskExecutor by category=%s", category);
            LOG.info(errMsg);
            reportError(tmpShardingTaskId, errMsg);
            messageAcker.deny(messageId);
            return;
        }

        if (!WTCShardingExecutorManager.tryExecute(tmpShardingTaskId, shardingTaskExecutor)) {
            // 获取不到执行资源时，先 park 一段时间再拒绝该消息
            LOG.info("WTCTaskConsumer tryExecute shardingTask[shardingTaskId={}] fail, now deny it.",
                tmpShardingTaskId);
            // Blocks this consumer thread before denying, which delays the deny by
            // PARK_NANOS_BEFORE_DENY_MESSAGE.
            LockSupport.parkNanos(PARK_NANOS_BEFORE_DENY_MESSAGE);
            messageAcker.deny(messageId);
            return;
        }

        try {
            // 可靠通道模式下由执行器确认消息，否则在执行前直接确认
            if (!BASED_RELIABLE_CHANNEL) {
                messageAcker.ack(messageId);
            } else {
                // In reliable mode, this method never acks; the executor holds the acker and
                // message id.
                shardingTaskExecutor.setMessageAckInfo(messageAcker, messageId);
            }
            LOG.info("WTCTaskConsumer all ready execute shardingTask[shardingTaskId={}]", tmpShardingTaskId);

            shardingTaskExecutor.execute(RequestContext.get(), params, null);

        } catch (Exception e) {
            LOG.warn("WTCTaskConsumer  execute shardingTask[shardingTaskId={}] error: ",
                tmpShardingTaskId, e);
            // getMessage can be null, in which case the reported text is "null ".
            reportError(tmpShardingTaskId, e.getMessage() + " ");
            return;

        } finally {
            // Runs after both success and failure, and is reached only after tryExecute returned
            // true, because every earlier path returns before the try.
            WTCShardingExecutorManager.end(tmpShardingTaskId);
        }
    }

    /**
     * Wraps the sharding task id and message in a ShardingTaskExLog and passes it to the shared
     * progress reporter.
     */
    private static void reportError(long shardingTaskId, String errMsg) {
        ShardingTaskExLog exLog = new ShardingTaskExLog();
        exLog.setShardingTaskId(shardingTaskId);
        exLog.setExStr(errMsg);
        stReporter.reportError(exLog);
    }
}
