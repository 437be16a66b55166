// Stand-in for app wtte (attendance calculation): its executor of one quota calculation shard
// (category wtte_qttie). It runs the shard's task details as the card-match executor does: a file
// that still exists is calculated, a missing one fails.
package stubs.apps.wtte;

import stubs.apps.wtpm.MatchShardingTaskExecutor;

public class QTTieShardingTaskExecutor extends MatchShardingTaskExecutor {

    public QTTieShardingTaskExecutor() {
        super("wtte_qttie");
    }
}
