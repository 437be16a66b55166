/*
 * Holds the inputs for checking one rule condition against a single bill entry without a
 * date-range limit. These are the condition text, access data, the attendance file object and its
 * id, the person id, the duty date, the bill object with its entry key and row index, a dimension
 * key and the bill business type. Values are stored and returned unchanged, with no checks. The
 * long and int fields default to 0 until set, so an unset id cannot be told apart from one set to
 * 0.
 */
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.daterange.access.AccessDto;

public class RuleConditionBillNoDateLimitDto {
    private String condition;
    private AccessDto accessDto;
    private DynamicObject attFileV;
    private long attFileVId;
    private long attPersonId;
    private Date dutyDate;
    private DynamicObject billDy;
    /**
     * Entry key and row index within billDy, the same two parts that
     * RuleConditionCommonService.getBillEntrySeqKey joins into an entry key string.
     */
    private String entryKey;
    private int index;
    private String dimensionKey;
    private String billBusType;
    /**
     * Unlike the other fields this one is protected, so subclasses can read and write it directly
     * as well as through the accessors.
     */
    protected long dempempId; //用户兼岗主部门员工

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public DynamicObject getAttFileV() {
        return attFileV;
    }

    public void setAttFileV(DynamicObject attFileV) {
        this.attFileV = attFileV;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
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

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public String getBillBusType() {
        return billBusType;
    }

    public void setBillBusType(String billBusType) {
        this.billBusType = billBusType;
    }

    public AccessDto getAccessDto() {
        return accessDto;
    }

    public void setAccessDto(AccessDto accessDto) {
        this.accessDto = accessDto;
    }

    public long getDempempId() {
        return dempempId;
    }

    public void setDempempId(long dempempId) {
        this.dempempId = dempempId;
    }
}
