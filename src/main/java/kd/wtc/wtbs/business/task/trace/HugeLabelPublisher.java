/*
 * Sends a parameter object to a named queue through the HR producer helper under the "wtc" app,
 * without letting send errors reach the caller.
 */
package kd.wtc.wtbs.business.task.trace;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

/**
 * <h1>超长标签消息发布者
 */
public class HugeLabelPublisher {
    private static final Log LOG = LogFactory.getLog(HugeLabelPublisher.class);

    public static void publish(String queueName, Object param) {
        try {
            HRProducerServiceHelper.publish("wtc", queueName, param);
        } catch (Exception e) {
            LOG.warn("HugeLabelPublisher publish message error", e);
        }
    }

}
