/*
 * Default sharding config with three jobs: it gives a base shard limit, a hardware-scaled limit
 * and the row-grouping keys, all from parameters. The hardware limit multiplies a base by CPU and
 * memory ratios and by a record-count ratio taken from the newest wtbs_sysstat entry. It then
 * rounds the result to a multiple of INITIAL_VALUE.
 */
package kd.wtc.wtbs.business.task.sharding;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * <p>
 * 任务分配配置
 * </p>
 * <p>
 * 即每个分片最多处理多少条数据，不同应用若有差异，可在子类覆写
 * </p>
 */
public class WTCTaskShardingConfig implements Serializable {

    private static final Log LOG = LogFactory.getLog(WTCTaskShardingConfig.class);

    private static final long serialVersionUID = 9127385010840174796L;

    private static final Double GB = 1024 * 1024 * 1024.0;

    /**
     * xxGB内存
     */
    private Double MEMORY_BASE = WTCAppContextHelper.getSysParams().getDouble("wtc.task.memory.base", 5.5);

    /**
     * xx核心cpu
     */
    private Double CORE_BASE = WTCAppContextHelper.getSysParams().getDouble("wtc.task.core.base", 2.0);

    /**
     * 基础数据模型：本月考勤记录XX条
     */
    private Double RECORD_COUNT_BASE = WTCAppContextHelper.getSysParams().getDouble("wtc.task.record.count.base", 400.0);

    /**
     * 分片基础大小为xx，即x个分片
     */
    private int SHARDING_LIMIT_BASE = WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtbs.task.shardingLimit", 250);

    /**
     * 分的线程的基础大小
     */
    private int INITIAL_VALUE = WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtbs.task.sharding.initial.value", 20);

    public int getShardingLimit() {
        // This value comes from project params, while getShardingLimitByHardware uses
        // SHARDING_LIMIT_BASE from sys params. Overriding this method therefore does not change
        // the hardware-scaled limit here.
        return WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbs.task.shardingLimit", 250);
    }

    /**
     * 条数和按人都可以
     *
     * @return 条数
     */
    public int getShardingLimitByHardware() {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        double jVMmaxMemory = Runtime.getRuntime().maxMemory() / GB;
        int recordCountOneDay = getRecordCountOfMonth();
        double coefficientA1 = Math.min((availableProcessors / CORE_BASE), 1.0);
        double coefficientA2 = Math.min((jVMmaxMemory / MEMORY_BASE), 1.0);
        // More records than the base shrink the shards: 800 records give 400/800 = 0.5, and
        // anything at or below 400 gives 1. A count of 0 makes the double division Infinity, which
        // is capped at 1.
        double coefficientA3 = Math.min((RECORD_COUNT_BASE / recordCountOneDay), 1.0);
        //系数A = 系数A1 * 系数A2
        double coefficientA = coefficientA1 * coefficientA2;
        //分片系数B
        double coefficientB = coefficientA3;
        // Example: 250 × (1 × 1 × 0.5) / 20 = 6.25, which rounds times to 6.
        int times = (int) Math.round(SHARDING_LIMIT_BASE * (coefficientA * coefficientB) / INITIAL_VALUE);

        LOG.info("times={},availableProcessors={},jVMmaxMemory={},recordCountOneDay={}",
                times, availableProcessors, jVMmaxMemory, recordCountOneDay);

        // The result is never below INITIAL_VALUE, so the example above yields 120.
        return Math.max(INITIAL_VALUE, INITIAL_VALUE * times);
    }

    private int getRecordCountOfMonth() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_sysstat");
        DynamicObject dynamicObject = serviceHelper.queryOne("content",
                new QFilter[]{new QFilter("key", "=", "recordCountAvgMonth")}, "createtime desc");
        if (dynamicObject != null) {
            String content = dynamicObject.getString("content");
            // Integer.parseInt throws NumberFormatException on non-numeric content. Only the
            // newest row by createtime is read, and 300 is used when there is none.
            return Integer.parseInt(content);
        }
        return 300;
    }

    /**
     * 获取分片key
     *
     * @return key
     */
    public List<String> getShardingKeys() {
        // The default key list ["attPersonId"] groups rows by person.
        List<String> shardingKeys = JSONObject.parseObject(WTCAppContextHelper.getProjectParams()
                .getString("kd.wtc.wtbs.task.shardingKeys", "[\"attPersonId\"]"), List.class);
        return shardingKeys;
    }

}
