// Stand-in for the platform: the base of a queue consumer. The queue hands it each message with the
// message's id, whether it is a redelivery, and the acker to answer with.
package kd.hr.hbp.business.service.message;

import kd.bos.mq.MessageAcker;

public abstract class HRMessageConsumer {

    public abstract void consumeMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker);
}
