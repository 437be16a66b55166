/*
 * Fetches job version history for a list of job boids over a date range by calling a remote HR
 * service in batches, and merges the results into one map of boid to version maps. The public
 * method validates and logs the input, packs the two dates into a Tuple, and hands the boid list,
 * the batch size and a per-batch function to WTCBatchHandleUtils. Each batch call invokes the
 * remote method. Only when the reply code is "200" does it convert the returned rows into plain
 * maps grouped by boid.
 */
package kd.wtc.wtbs.business.person;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCBatchHandleUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class WTCJobQuerySupport {
    private static final Log LOG = LogFactory.getLog(WTCJobQuerySupport.class);
    /**
     * The application id passed as the first argument of every remote call made here.
     */
    private static final String APP_ID = "hbjm";

    /**
     * Instances come from the application context through WTCAppContextHelper rather than from
     * new.
     */
    public static WTCJobQuerySupport getInstance() {
        return WTCAppContextHelper.getBean(WTCJobQuerySupport.class);
    }

    /**
     * The service and method names sent with APP_ID to select the remote function. Unlike the
     * constants above, these are non-final instance fields.
     */
    String HBJM_IHBJMJOBSERVICE = "IHBJMJobService";
    String FUNCTION_QUERYJOBHISINFOBYBOIDTOMAP = "queryJobHisInfoByBoIdToMap";

    /**
     * <p>分批查询给定日期范围内的职位版本信息，按boid分组返回。</p>
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @param boIdList  职位boid集合
     * @return 以boid为key, 版本信息列表为value的Map
     */
    public Map<Long,List<Map<String,Object>>> getJobVersionChangeInfoByEventId(Date startDate, Date endDate, List<Long> boIdList) {
        // The guard keeps JSON serialization of the id list from running when debug logging is
        // off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("WTCJobQuerySupport.getJobVersionChangeInfoByEventId param startDate{},endDate{},boIdList{}", startDate, endDate, boIdList == null ? "NULL" : JSON.toJSONString(boIdList));
        }
        if (CollectionUtils.isEmpty(boIdList)) {
            return Collections.emptyMap();
        }
        Map<Long, List<Map<String, Object>>> returnMap = Maps.newHashMapWithExpectedSize(16);
        // The two dates travel as one Tuple, so the per-batch function needs only the id chunk and
        // this parameter object. The start date is getKey and the end date is getValue.
        Tuple<Date, Date> paramInfo = new Tuple<>(startDate, endDate);
        // 1800 is the batch size given to WTCBatchHandleUtils. Each batch's result is expected to
        // be collected into returnMap, which this method then returns.
        WTCBatchHandleUtils.batchHandleMap(returnMap,boIdList,1800,paramInfo,this::getJobVersionChangeInfoByEventIdInBatches);
        return returnMap;
    }

    private Map<Long, List<Map<String, Object>>> getJobVersionChangeInfoByEventIdInBatches(List<Long> boIdList, Tuple<Date, Date> paramInfo) {
        Map<Long, List<Map<String, Object>>> returnResult = Maps.newHashMapWithExpectedSize(boIdList.size());
        HrApiResponse response = (HrApiResponse) WTCServiceHelper.invokeHRMPService(APP_ID,
                HBJM_IHBJMJOBSERVICE, FUNCTION_QUERYJOBHISINFOBYBOIDTOMAP,
                paramInfo.getKey(),
                paramInfo.getValue(),
                boIdList);
        // A batch counts as successful only when the reply exists and its code string equals
        // "200". A null response, a null code or any other code leaves this batch's result empty.
        if (response != null && response.getCode() != null && ("200").equals(response.getCode())) {

            // The reply data is cast directly to DynamicObjectCollection; no other data type is
            // handled.
            DynamicObjectCollection data = (DynamicObjectCollection) response.getData();
            if (data != null && !data.isEmpty()) {
                List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(data.size());
                // Each version row is copied into a plain map with fixed keys. boid and id are
                // taken as longs, and bsed and bsled as dates.
                for (DynamicObject datum : data) {
                    Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                    map.put("boid", datum.getLong("boid"));
                    map.put("id", datum.getLong("id"));
                    map.put("number", datum.getString("number"));
                    map.put("name", datum.getString("name"));
                    map.put("bsed", datum.getDate("bsed"));
                    map.put("bsled", datum.getDate("bsled"));
                    list.add(map);
                }
                // Rows are grouped by the boid value put into the map above. One boid with three
                // versions becomes one key with a list of three maps, in reply order.
                Map<Long, List<Map<String, Object>>> collect = list.stream().collect(Collectors.groupingBy(d -> (Long) d.get("boid")));
                returnResult.putAll(collect);
            }
        } else {
            // The failure path throws nothing and logs the batch at error level; a failed batch is
            // left out of the merged map.
            LOG.error("getJobVersionChangeInfoByEventIdInBatches code！=200 ,code{},startDate{},endDate{},boIdList{}", response == null ? "NULL" : response.getCode(), paramInfo.getKey(), paramInfo.getValue(), JSON.toJSONString(boIdList));
        }
        return returnResult;
    }
}
