// Stand-in for app wtte (attendance calculation): its executor of one calculation shard. It runs
// the shard's task details as the card-match executor does: a file that still exists is
// calculated, a missing one fails.
package stubs.apps.wtte;

import stubs.apps.wtpm.MatchShardingTaskExecutor;

public class TieShardingTaskExecutor extends MatchShardingTaskExecutor {

    public TieShardingTaskExecutor() {
        super("wtte_tie");
    }
}
