// Stand-in for the platform: publishes a message to a queue of an app's region (see
// stubs.platform.MessageQueue).
package kd.hr.hbp.business.servicehelper;

import stubs.platform.MessageQueue;

public final class HRProducerServiceHelper {

    private HRProducerServiceHelper() {
    }

    public static void publish(String appId, String queueName, Object message) {
        MessageQueue.publish(appId, queueName, message);
    }
}
