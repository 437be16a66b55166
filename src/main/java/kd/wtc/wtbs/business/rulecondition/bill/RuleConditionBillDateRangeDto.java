/*
 * The inputs for matching one bill entry's time range against a time-range rule condition
 * (RuleConditionBillMatchService.billDateRangeMatch): the condition JSON and its parsed AccessDto,
 * the interval, the attendance file version (or, when null, the bill's attfilebasef7), the bill
 * with its entry key and row index, the duty date, the dimension key the results are grouped by,
 * the bill business type, and the date type pattern results worked out per condition (keyed by
 * RuleConditionCommonService.getConditionParamUniqueKey).
 */
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.common.model.TimeInterval;

public class RuleConditionBillDateRangeDto {

    private String condition;
    private AccessDto accessDto;
    private TimeInterval timeInterval;
    private DynamicObject attFileV;
    private DynamicObject billDy;
    private String entryKey;
    private int index;
    private Date dutyDate;
    private String dimensionKey;
    private String billBusType;
    private Map<String, Boolean> dateTypePatternMatchResult;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public AccessDto getAccessDto() {
        return accessDto;
    }

    public void setAccessDto(AccessDto accessDto) {
        this.accessDto = accessDto;
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(TimeInterval timeInterval) {
        this.timeInterval = timeInterval;
    }

    public DynamicObject getAttFileV() {
        return attFileV;
    }

    public void setAttFileV(DynamicObject attFileV) {
        this.attFileV = attFileV;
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

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public String getBillBusType() {
        return billBusType;
    }

    public void setBillBusType(String billBusType) {
        this.billBusType = billBusType;
    }

    /** Null until the first result is added. */
    public Map<String, Boolean> getDateTypePatternMatchResult() {
        return dateTypePatternMatchResult;
    }

    public void addDateTypePatternMatchResult(String paramUniqueKey, boolean matched) {
        if (dateTypePatternMatchResult == null) {
            dateTypePatternMatchResult = new HashMap<>(4);
        }
        dateTypePatternMatchResult.put(paramUniqueKey, matched);
    }
}
