// Stand-in for the platform: the message queue. A published message is serialized (each delivery
// gets its own copy) and handed, on a consumer thread, to a new instance of the consumer class that
// the project's queue settings (mq-consumers.properties: queue name = consumer class) name for its
// queue. A denied message is delivered again (resend) a little later, up to MAX_DELIVERIES times;
// a message of a queue without consumer stays undelivered, where the host can read it back. The host (a test, the example) may hold
// the deliveries back and release them, and wait until the queue is idle.
package stubs.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.ID;
import kd.bos.mq.MessageAcker;
import kd.hr.hbp.business.service.message.HRMessageConsumer;

public final class MessageQueue {

    private static final Logger LOG = Logger.getLogger(MessageQueue.class.getName());
    private static final String SETTINGS = "mq-consumers.properties";
    private static final int MAX_DELIVERIES = 10;
    private static final long REDELIVERY_DELAY_MILLIS = 200;

    private static final Properties CONSUMERS = Host.settings(SETTINGS);
    private static final AtomicInteger THREADS = new AtomicInteger();
    private static final ScheduledExecutorService WORKERS = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "mq-consumer-" + THREADS.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private static final Object LOCK = new Object();
    private static final List<Delivery> HELD = new ArrayList<>();
    private static final Map<String, List<String>> UNDELIVERED = new HashMap<>();
    private static int pending;
    private static boolean holding;

    private MessageQueue() {
    }

    public static String publish(String appId, String queueName, Object message) {
        String messageId = String.valueOf(ID.genLongId());
        Delivery delivery = new Delivery(queueName, messageId, SerializationUtils.serializeToBase64(message), 1);
        String consumer = CONSUMERS.getProperty(queueName);
        if (consumer == null) {
            synchronized (LOCK) {
                UNDELIVERED.computeIfAbsent(queueName, queue -> new ArrayList<>()).add(delivery.body);
            }
            LOG.info("no consumer for queue " + appId + "/" + queueName + ", message " + messageId + " left undelivered");
            return messageId;
        }
        enqueue(delivery, 0);
        return messageId;
    }

    private static void enqueue(Delivery delivery, long delayMillis) {
        synchronized (LOCK) {
            pending++;
            if (holding) {
                HELD.add(delivery);
                return;
            }
        }
        WORKERS.schedule(() -> deliver(delivery), delayMillis, TimeUnit.MILLISECONDS);
    }

    private static void deliver(Delivery delivery) {
        try {
            HRMessageConsumer consumer = (HRMessageConsumer) Class.forName(CONSUMERS.getProperty(delivery.queue))
                    .getDeclaredConstructor().newInstance();
            consumer.consumeMessage(SerializationUtils.deSerializeFromBase64(delivery.body), delivery.messageId,
                    delivery.count > 1, new Acker(delivery));
        } catch (Throwable e) {
            LOG.log(Level.WARNING, "consumer of queue " + delivery.queue + " failed on message " + delivery.messageId, e);
        } finally {
            synchronized (LOCK) {
                pending--;
                LOCK.notifyAll();
            }
        }
    }

    private static final class Acker implements MessageAcker {

        private final Delivery delivery;

        Acker(Delivery delivery) {
            this.delivery = delivery;
        }

        @Override
        public void ack(String messageId) {
            // done: the message is not delivered again
        }

        @Override
        public void deny(String messageId) {
            if (delivery.count < MAX_DELIVERIES) {
                enqueue(new Delivery(delivery.queue, delivery.messageId, delivery.body, delivery.count + 1),
                        REDELIVERY_DELAY_MILLIS);
            } else {
                LOG.warning("message " + messageId + " of queue " + delivery.queue + " denied "
                        + MAX_DELIVERIES + " times, dropped");
            }
        }
    }

    private static final class Delivery {

        final String queue;
        final String messageId;
        final String body;
        final int count;

        Delivery(String queue, String messageId, String body, int count) {
            this.queue = queue;
            this.messageId = messageId;
            this.body = body;
            this.count = count;
        }
    }

    // ---------------------------------------------------------------- for the host

    /** Holds deliveries back until release (published messages wait). */
    public static void hold() {
        synchronized (LOCK) {
            holding = true;
        }
    }

    public static void release() {
        List<Delivery> held;
        synchronized (LOCK) {
            holding = false;
            held = new ArrayList<>(HELD);
            HELD.clear();
        }
        held.forEach(delivery -> WORKERS.execute(() -> deliver(delivery)));
    }

    /** Waits until no delivery is pending (held ones count as pending); false on timeout. */
    public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (LOCK) {
            while (pending > 0) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                LOCK.wait(left);
            }
            return true;
        }
    }

    /** The messages published to a queue without consumer, in publishing order. */
    public static List<Object> undelivered(String queueName) {
        synchronized (LOCK) {
            return UNDELIVERED.getOrDefault(queueName, new ArrayList<>()).stream()
                    .map(SerializationUtils::deSerializeFromBase64).collect(Collectors.toList());
        }
    }

    /** Forgets held and undelivered messages (Host.reset). */
    public static void reset() {
        synchronized (LOCK) {
            UNDELIVERED.clear();
            pending -= HELD.size();
            HELD.clear();
            holding = false;
        }
    }
}
