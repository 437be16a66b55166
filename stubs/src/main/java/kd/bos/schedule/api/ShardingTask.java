// Stand-in for the platform: a scheduled task that can run as one shard of a sharded job.
package kd.bos.schedule.api;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public interface ShardingTask {

    void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    void execute(RequestContext requestContext, Map<String, Object> params, ShardingParam shardingParam) throws KDException;

    boolean isStop() throws KDException;
}
