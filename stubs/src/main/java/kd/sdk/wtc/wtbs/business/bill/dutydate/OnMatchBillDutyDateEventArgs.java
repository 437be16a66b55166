// Stand-in for the platform SDK: a bill span with its matched duty date (standard date) or error,
// the file, bill type and roster shifts around it; a plug-in may change date and error.
package kd.sdk.wtc.wtbs.business.bill.dutydate;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.sdk.wtc.wtbs.common.enums.DutyDateErrorEnum;

public class OnMatchBillDutyDateEventArgs {

    private final Date startTime;
    private final Date endTime;
    private Date standardDate;
    private DutyDateErrorEnum dutyDateErrorEnum;
    private long attFileBoId;
    private String billType;
    private Map<LocalDate, ShiftDto> shiftDtoMap;

    public OnMatchBillDutyDateEventArgs(Date startTime, Date endTime, Date standardDate,
            DutyDateErrorEnum dutyDateErrorEnum) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.standardDate = standardDate;
        this.dutyDateErrorEnum = dutyDateErrorEnum;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Date getStandardDate() {
        return standardDate;
    }

    public void setStandardDate(Date standardDate) {
        this.standardDate = standardDate;
    }

    public DutyDateErrorEnum getDutyDateErrorEnum() {
        return dutyDateErrorEnum;
    }

    public void setDutyDateErrorEnum(DutyDateErrorEnum dutyDateErrorEnum) {
        this.dutyDateErrorEnum = dutyDateErrorEnum;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public Map<LocalDate, ShiftDto> getShiftDtoMap() {
        return shiftDtoMap;
    }

    public void setShiftDtoMap(Map<LocalDate, ShiftDto> shiftDtoMap) {
        this.shiftDtoMap = shiftDtoMap;
    }
}
