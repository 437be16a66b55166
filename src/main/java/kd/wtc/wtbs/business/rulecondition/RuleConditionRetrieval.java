/*
 * Mutable holder for one rule-condition check against one attendance file version. It carries the
 * rule, the file and employee identifiers, the standard retrievals to resolve, and two maps: one
 * for the fetched parameter values and one for the per-parameter outcomes. matchResult and
 * needExecuteMatch both start true, so a holder that no one updates reads as matched and still
 * pending. The bill-related fields are filled only when the check runs for a bill. The holder has
 * no locking of its own; only its two maps are concurrent.
 */
package kd.wtc.wtbs.business.rulecondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class RuleConditionRetrieval {
    //规则
    protected AccessDto accessDto;
    //考勤档案
    private DynamicObject attFileV;
    //标准值entity信息
    protected List<RuleConditionStandardRetrieval> standardRetrievals = new ArrayList<>(0);

    //档案信息
    private Map<String, Object> paramValueMap = new NullableConcurrentHashMap(16);
    //档案信息取数结果
    private Map<String, Boolean> paramResultMap = new NullableConcurrentHashMap(16);

    // 规则组匹配结果
    protected boolean matchResult = true;
    //是否需要执行判断
    protected boolean needExecuteMatch = true;
    //档案基础信息
    protected long attFileBoId;
    /**
     * These ids are primitive longs, so an unset id reads as 0, not null.
     */
    protected long attFileVId;
    protected long employeeId;
    protected long dempempId;
    /**
     * Null until setOwnDate is called.
     */
    protected Date ownDate;


    //处理单据需要用到的信息，处理单据之外的调用该信息为空
    private DynamicObject billDy;

    /**
     * Starts null, as does dimensionKey, while index starts at 0; nothing here checks that these
     * fields are set together with billDy.
     */
    private String entryKey;

    private int index;

    private String dimensionKey;

    private String billBusType;


    public AccessDto getAccessDto() {
        return accessDto;
    }

    public void setAccessDto(AccessDto accessDto) {
        this.accessDto = accessDto;
    }

    public DynamicObject getAttFileV() {
        return attFileV;
    }

    public void setAttFileV(DynamicObject attFileV) {
        this.attFileV = attFileV;
    }

    public List<RuleConditionStandardRetrieval> getStandardRetrievals() {
        return standardRetrievals;
    }

    /**
     * Replaces the list outright; passing null makes getStandardRetrievals return null.
     */
    public void setStandardRetrievals(List<RuleConditionStandardRetrieval> standardRetrievals) {
        this.standardRetrievals = standardRetrievals;
    }


    public boolean isMatchResult() {
        return matchResult;
    }

    /**
     * Overwrites the default of true.
     */
    public void setMatchResult(boolean matchResult) {
        this.matchResult = matchResult;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getDempempId() {
        return dempempId;
    }

    public void setDempempId(long dempempId) {
        this.dempempId = dempempId;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    /**
     * A later value for the same param replaces the earlier one in the map.
     */
    public void addParamValue(String param, Object value) {
        if (paramValueMap == null) {
            paramValueMap = Maps.newHashMapWithExpectedSize(16);
        }
        paramValueMap.put(param, value);
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller are seen by every other
     * holder of this object.
     */
    public Map<String, Object> getParamValueMap() {
        return paramValueMap;
    }

    /**
     * As with addParamValue, a repeated param keeps only its latest result.
     */
    public void addParamResult(String param, Boolean value) {
        if (paramResultMap == null) {
            paramResultMap = Maps.newHashMapWithExpectedSize(16);
        }
        paramResultMap.put(param, value);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Boolean> getParamResultMap() {
        return paramResultMap;
    }

    public boolean isNeedExecuteMatch() {
        return needExecuteMatch;
    }

    /**
     * Overwrites the default of true.
     */
    public void setNeedExecuteMatch(boolean needExecuteMatch) {
        this.needExecuteMatch = needExecuteMatch;
    }

    public String getBillBusType() {
        return billBusType;
    }

    public void setBillBusType(String billBusType) {
        this.billBusType = billBusType;
    }
}
