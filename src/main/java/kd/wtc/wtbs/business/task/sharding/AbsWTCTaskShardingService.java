/*
 * Base class for task sharding services, where the subclass supplies the sharding config.
 * getShardingKeys builds the grouping key for one detail row by joining, in order, the row's
 * values for the configured key names. shardingDetail turns a row map into a
 * WTCTaskCalShardingDetail by reading fixed map keys as long ids, with stringToLong treating a
 * missing or empty value as 0.
 */
package kd.wtc.wtbs.business.task.sharding;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtbs.common.lang.WTCException;

public abstract class AbsWTCTaskShardingService implements WTCTaskShardingService {

    /**
     * 此方法用于获取任务分片拆分时候的配置，在不同的应用内实现，在shardingDetail方法中还有不同的服务串映射
     */
    protected abstract WTCTaskShardingConfig getCalTaskSharingConfig();

    /**
     * 转化为分片计算的详情
     *
     * @param map 任务信息内容
     * @return 计算分片任务详情
     */
    protected WTCTaskCalShardingDetail shardingDetail(Map<String, Object> map) {
        WTCTaskCalShardingDetail shardingDetail = new WTCTaskCalShardingDetail();
        // Each id goes through stringToLong, so a row without this entry gives 0 rather than
        // failing.
        shardingDetail.setAttFileBoId(this.stringToLong(map.get("attFileBoId")));
        shardingDetail.setEmployeeId(this.stringToLong(map.get("attPersonId")));
        shardingDetail.setAttFileId(this.stringToLong(map.get("attFileId")));
        shardingDetail.setAttTagId(this.stringToLong(map.get("attTagId")));
        shardingDetail.setOrgId(this.stringToLong(map.get("org")));
        return shardingDetail;
    }

    public Object getShardingKeys(Map<String, Object> shareParam) {
        WTCTaskShardingConfig sharingConfig = getCalTaskSharingConfig();
        List<String> shardingKeys = sharingConfig.getShardingKeys();
        if (CollectionUtils.isEmpty(shardingKeys)) {
            throw new WTCException(ResManager.loadKDString("未配置分片的key", "AbsWTCTaskShardingService_0", "wtc-wtbs-business", new Object[0]));
        }
        StringBuilder sb = new StringBuilder();
        for (String shardingKey : shardingKeys) {
            // StringBuilder.append of a null value appends the text "null", so a missing key still
            // gives a non-empty key. For example, keys [attPersonId] with value 1001 give "1001",
            // and two keys with values 1 and 2 give "12".
            sb.append(shareParam.get(shardingKey));
        }
        // This check fails only when every configured value renders as empty text.
        if (HRStringUtils.isEmpty(sb.toString())) {
            throw new WTCException(ResManager.loadKDString("分配的key和传入参数不匹配", "AbsWTCTaskShardingService_1", "wtc-wtbs-business", new Object[0]));
        }
        return sb.toString();
    }

    private long stringToLong(Object param) {
        if (null != param && !StringUtils.isEmpty(param.toString())) {
            // Long.parseLong throws NumberFormatException for non-integer text such as "1.5".
            return Long.parseLong(param.toString());
        }
        return 0L;
    }


}
