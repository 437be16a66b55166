/*
 * Fetches position history versions from the hbpm application's IPositionService through a remote
 * call and flattens each returned DynamicObject into a plain map keyed by field name.
 * queryPositionHisVersion checks its input and merges the caller's select fields with the default
 * set. It then hands the id list, a batch size of 1800 and queryPositionHisVersionInBatches to
 * WTCBatchHandleUtils, which fills one result map. The date range and select fields travel
 * together in a PositionQueryParam.
 */
package kd.wtc.wtbs.business.position;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCBatchHandleUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class WTCPositionQuerySupport {

    private static final Log LOG = LogFactory.getLog(WTCPositionQuerySupport.class);

    /**
     * Looks the instance up as a bean through WTCAppContextHelper instead of calling the
     * constructor.
     */
    public static WTCPositionQuerySupport getInstance() {
        return WTCAppContextHelper.getBean(WTCPositionQuerySupport.class);
    }

    /**
     * 远程调用获取岗位信息
     */
    private static final String APP_ID = "hbpm";
    private static final String HBPM_IPOSITIONSERVICE = "IPositionService";
    private static final String FUNCTION_QUERYPOSITIONHISVERSION = "queryPositionHisVersion";
    /**
     * These fields are always requested; a caller's own list is placed in front of them and never
     * replaces them.
     */
    private static final String SELECT_DEFAULT_FIELDS= "id,boid,number,name,enable,bsed,bsled";

    /**
     * 根据岗位主版pk，查询岗位历史版本
     *
     * @param startDate   开始时间
     * @param endDate     截止时间
     * @param boIdList    岗位主版本id
     * @param selectFiled 输出字段
     * @return 扩展岗位历史版本
     */
    public Map<Long, List<Map<String, Object>>> queryPositionHisVersion(Date startDate, Date endDate, List<Long> boIdList, String selectFiled) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("HBPMMServiceImpl.queryPositionHisVersion param startDate{},endDate{},boIdList {}", startDate, endDate, boIdList == null ? "null":JSON.toJSONString(boIdList));
        }
        // A missing date or an empty id list returns an immutable empty map at once, so no remote
        // call is made.
        if (CollectionUtils.isEmpty(boIdList) || startDate == null || endDate == null) {
            return Collections.emptyMap();
        }
        // Example: selectFiled "org" becomes "org,id,boid,number,name,enable,bsed,bsled", while an
        // empty value yields the defaults alone.
        selectFiled = WTCStringUtils.isEmpty(selectFiled) ? SELECT_DEFAULT_FIELDS :selectFiled + "," +SELECT_DEFAULT_FIELDS;
        Map<Long, List<Map<String, Object>>> returnMap = Maps.newHashMapWithExpectedSize(16);
        PositionQueryParam positionQueryParam = new PositionQueryParam(startDate, endDate, selectFiled);
        WTCBatchHandleUtils.batchHandleMap(returnMap, boIdList, 1800, positionQueryParam, this::queryPositionHisVersionInBatches);
        return returnMap;
    }

    private Map<Long, List<Map<String, Object>>> queryPositionHisVersionInBatches(List<Long> boIdList, PositionQueryParam positionQueryParam) {
        Map<Long, List<Map<String, Object>>> returnResult = Maps.newHashMapWithExpectedSize(boIdList.size());
        HrApiResponse<Map<Long, List<DynamicObject>>> result = WTCServiceHelper.invokeHRMPService(APP_ID, HBPM_IPOSITIONSERVICE,
                FUNCTION_QUERYPOSITIONHISVERSION, boIdList, positionQueryParam.getStartDate(), positionQueryParam.getEndDate(), positionQueryParam.getSelectField());
        // A batch succeeds only when the response is non-null, flagged successful, has a code that
        // parses to 200 and carries non-empty data. Integer.parseInt throws NumberFormatException
        // if the code is null or not numeric.
        if (result != null && result.isSuccess() && Integer.parseInt(result.getCode()) == 200 && result.getData() != null && !result.getData().isEmpty()) {
            Map<Long, List<DynamicObject>> data = result.getData();
            for (Map.Entry<Long, List<DynamicObject>> entry : data.entrySet()) {
                Long boId = entry.getKey();
                List<DynamicObject> dyList = entry.getValue();
                // Ids whose version list is null or empty get no key, so callers must read a
                // missing key as no history.
                if (WTCCollections.isNotEmpty(dyList)) {
                    List<Map<String, Object>> list = new ArrayList<>(dyList.size());
                    for (DynamicObject dy : dyList) {
                        // Only these seven fields are copied, whatever extra fields were requested
                        // in the select list.
                        Map<String, Object> map = new HashMap<>(16);
                        map.put("boid", dy.getLong("boid"));
                        map.put("id", dy.getLong("id"));
                        map.put("number", dy.getString("number"));
                        map.put("name", dy.getString("name"));
                        map.put("enable", dy.getString("enable"));
                        map.put("bsed", dy.getDate("bsed"));
                        map.put("bsled", dy.getDate("bsled"));
                        list.add(map);
                    }
                    returnResult.put(boId, list);
                }
            }
        }else {
            // On any failure the batch adds an empty map; a failed reply is logged at error level.
            if (result == null || !result.isSuccess() || Integer.parseInt(result.getCode()) != 200) {
                LOG.error("queryPositionHisVersionInBatches code！=200 ,startDate{},endDate{},boIdList{}", positionQueryParam.getStartDate()
                        , positionQueryParam.getEndDate(), JSON.toJSONString(boIdList));
            }
        }
        return returnResult;
    }


}
