/*
 * Publishes a task message (a parameter map) to a queue of the wtc region.
 */
package kd.wtc.wtbs.business.task.mq;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

public final class TaskMessagePublisher {

    private TaskMessagePublisher() {
    }

    public static void publish(String queueName, Map<String, Object> message) {
        HRProducerServiceHelper.publish("wtc", queueName, message);
    }
}
