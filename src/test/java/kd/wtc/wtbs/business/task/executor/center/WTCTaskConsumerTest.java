/*
 * Checks how WTCTaskConsumer answers the broker, using a MessageAcker that records each ack or
 * deny in answers. A shard whose category has no executor is denied, and its exception log names
 * the category. A shard delivered again after its task has ended is acked without running a second
 * time. Each test expects exactly one answer for its message.
 */
package kd.wtc.wtbs.business.task.executor.center;

import static kd.wtc.wtbs.business.task.MatchTaskFixture.CATEGORY;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.awaitMainTask;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.params;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.prepare;
import static kd.wtc.wtbs.business.task.MatchTaskFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

class WTCTaskConsumerTest extends HostTest {

    /**
     * Holds answers in arrival order as "ack id" or "deny id"; each test instance starts with an
     * empty list.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each answer instead of replying to a broker, so the tests can read what the consumer
     * decided.
     */
    private final MessageAcker acker = new MessageAcker() {
        @Override
        public void ack(String messageId) {
            answers.add("ack " + messageId);
        }

        @Override
        public void deny(String messageId) {
            answers.add("deny " + messageId);
        }
    };

    @Test
    void deniesAShardOfACategoryWithoutExecutor() {
        Map<String, Object> message = new HashMap<>();
        // Shard id 42 has no stored row; it only keys the exception log row checked below.
        message.put("WTCShardingTaskId", 42L);
        message.put("category", "wtp_period");

        // The third argument is false here and true in the redelivery test.
        new WTCTaskConsumer().consumeMessage(message, "m1", false, acker);

        assertEquals(1, answers.size());
        assertEquals("deny m1", answers.get(0));
        // The exception log row of shard 42 names the offending category.
        assertTrue(rows("wtbs_shardingtaskexlog", "shardingtaskid", 42L)[0].getString("exstr_tag").contains("category=wtp_period"));
    }

    @Test
    void acksAShardDeliveredAgainAfterItEndedWithoutRunningItTwice() throws Exception {
        // Runs a one-person task to ALL_FINISHED first, so its single shard has already ended
        // before the redelivery.
        long bizTaskId = WTCDistributeTaskHelper.runTaskBackground(CATEGORY, params(prepare(1))).getRequestTaskId();
        DynamicObject mainTask = awaitMainTask(bizTaskId, WTCTaskStatus.ALL_FINISHED);
        DynamicObject shard = rows("wtbs_shardingtask", "maintaskid", mainTask.getLong("id"))[0];
        // Rebuilds the shard's message with the keys a real delivery carries; mainTaskId is the
        // business task id.
        Map<String, Object> message = new HashMap<>();
        message.put("WTCShardingTaskId", shard.getLong("id"));
        message.put("category", CATEGORY);
        message.put("mainTaskId", bizTaskId);
        message.put("subTaskId", shard.getLong("bizsubtaskid"));
        message.put("creatorId", 1L);
        message.put("index", 1);
        message.put("numOfSharding", 1);
        message.put("sharding", true);

        new WTCTaskConsumer().consumeMessage(message, "m2", true, acker);

        assertEquals(1, answers.size());
        assertEquals("ack m2", answers.get(0));
        // There is still one run log for the shard, so the redelivery did not run it again.
        assertEquals(1, rows("wtbs_shardingtaskrunlog", "shardingtaskid", shard.getLong("id")).length);
        // The finished main task is left ALL_FINISHED by the repeated delivery.
        assertEquals("ALL_FINISHED", rows("wtbs_maintask", "id", mainTask.getLong("id"))[0].getString("taskstatus"));
    }
}
