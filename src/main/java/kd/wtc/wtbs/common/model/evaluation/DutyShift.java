/*
 * One person roster day: the attendance file and employee it belongs to, the shift (and, once
 * resolved, the shift version and take-card rule with its version), the date type and date
 * property of the day, and the roster flags.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

/**
 * No equals or hashCode is declared, so two instances for the same file and day are equal only
 * when they are the same object.
 */
public class DutyShift implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every boxed id reads null until its setter runs; unboxing a null id into a long throws
     * NullPointerException.
     */
    private Long id;
    private Long boId;
    private Long employeeId;
    private Long attFileBaseBoId;
    private Long shiftId;
    /**
     * Null until set on its own; setting shiftId leaves this and the take-card fields unchanged,
     * so a day may carry a shift with no resolved version.
     */
    private Long shiftVid;
    private Long takeCardRuleId;
    private Long takeCardRuleVId;
    /**
     * Stored by reference, so changing the Date object after setting it moves this roster day too.
     */
    private Date rosterDate;
    private DateAttribute dateAttribute;
    /**
     * Kept next to dateAttribute with its own setter; changing one never touches the other, so
     * both values can be read side by side.
     */
    private DateAttribute orginDateAttribute;
    /**
     * DateType itself implements Serializable, so this field serializes along with the roster day.
     */
    private DateType dateTypeModel;
    /**
     * Likewise independent of dateTypeModel; each setter replaces only its own field.
     */
    private DateType originDateTypeModel;
    private String rosterType;
    private String holiday;
    /**
     * Both flags default to false until set.
     */
    private boolean lock;
    private boolean planComplete;
    /**
     * A plain string passed in and out; no values are checked here.
     */
    private String rosterSource;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public Long getShiftVid() {
        return shiftVid;
    }

    public void setShiftVid(Long shiftVid) {
        this.shiftVid = shiftVid;
    }

    public Long getTakeCardRuleId() {
        return takeCardRuleId;
    }

    public void setTakeCardRuleId(Long takeCardRuleId) {
        this.takeCardRuleId = takeCardRuleId;
    }

    public Long getTakeCardRuleVId() {
        return takeCardRuleVId;
    }

    public void setTakeCardRuleVId(Long takeCardRuleVId) {
        this.takeCardRuleVId = takeCardRuleVId;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(DateAttribute dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public DateAttribute getOrginDateAttribute() {
        return orginDateAttribute;
    }

    public void setOrginDateAttribute(DateAttribute orginDateAttribute) {
        this.orginDateAttribute = orginDateAttribute;
    }

    public DateType getDateTypeModel() {
        return dateTypeModel;
    }

    public void setDateTypeModel(DateType dateTypeModel) {
        this.dateTypeModel = dateTypeModel;
    }

    public DateType getOriginDateTypeModel() {
        return originDateTypeModel;
    }

    public void setOriginDateTypeModel(DateType originDateTypeModel) {
        this.originDateTypeModel = originDateTypeModel;
    }

    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isPlanComplete() {
        return planComplete;
    }

    public void setPlanComplete(boolean planComplete) {
        this.planComplete = planComplete;
    }

    public String getRosterSource() {
        return rosterSource;
    }

    public void setRosterSource(String rosterSource) {
        this.rosterSource = rosterSource;
    }

    /**
     * Prints only the file, date, shift, shift version and roster type; the other ids, date
     * attributes, date types and flags are left out, so two days differing only in those print
     * alike.
     */
    @Override
    public String toString() {
        return "DutyShift{attFileBaseBoId=" + attFileBaseBoId + ", rosterDate=" + rosterDate + ", shiftId=" + shiftId
                + ", shiftVid=" + shiftVid + ", rosterType=" + rosterType + '}';
    }
}
