// Stand-in for the platform: what a consumer tells the queue about a message it got: done (ack),
// or not done, to be delivered again (deny).
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);
}
