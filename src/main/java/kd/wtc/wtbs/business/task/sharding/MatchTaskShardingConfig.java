/*
 * Sharding-size config for match tasks. It reads its base limit from a match-specific project
 * parameter with a default of 500. It scales that limit by the CPU-count and JVM-memory ratios and
 * snaps the result to a multiple of a minimum shard size, with no record-count factor.
 */
package kd.wtc.wtbs.business.task.sharding;

import java.io.Serializable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * <p>
 * 匹配任务分片配置
 * </p>
 */
public class MatchTaskShardingConfig extends WTCTaskShardingConfig implements Serializable {

    private static final long serialVersionUID = 9127385010810174796L;

    private static final Log LOG = LogFactory.getLog(MatchTaskShardingConfig.class);
    private static final Double GB = 1024 * 1024 * 1024.0;


    @Override
    public int getShardingLimit() {
        return WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbs.cardmatch.matchShardingLimit", 500);
    }

    @Override
    public int getShardingLimitByHardware() {
        Double coreBase = WTCAppContextHelper.getSysParams().getDouble("wtc.task.core.base", 2.0);
        Double memoryBase = WTCAppContextHelper.getSysParams().getDouble("wtc.task.memory.base", 5.5);

        //基础切割大小，ISV如有定制，可以修改此配置
        int shardingLimitBase = getShardingLimit();
        int times;

        // The floor of 1 keeps the division below from ever dividing by zero.
        int minShardSize = Math.max(1, WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtbs.task.sharding.initial.value", 50));

        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // maxMemory is in bytes, and dividing by GB gives gigabytes.
        Double jvmMaxMemoryGB = Runtime.getRuntime().maxMemory() / GB;

        //系数A = CPU系数 * 内存系数
        double coefficientA = Math.min((availableProcessors / coreBase), 1.0)
                * Math.min((jvmMaxMemoryGB / memoryBase), 1.0);

        //分片基础大小X分片系数A，即为分片最终大小
        double rawSize = shardingLimitBase * coefficientA;

        // Example: a base of 500, 1 core against coreBase 2 gives 0.5, and 8 GB against 5.5 gives
        // 1. So rawSize is 250 and, with minShardSize 50, times is 5.
        times = (int) Math.round(rawSize / minShardSize);
        // The result is always a multiple of minShardSize and never below it. A rawSize under 25
        // rounds times to 0, which yields 50.
        int result = Math.max(minShardSize, minShardSize * times);

        LOG.info("MatchTaskShardingConfig.getShardingLimitByHardware: result={}, shardingLimitBase={},"
                        + "cpuCores={}, memoryGB={}", result, shardingLimitBase, availableProcessors, jvmMaxMemoryGB);
        return result;
    }
}
