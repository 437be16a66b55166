/*
 * Bundles six sets: five hold field names recorded as already queried for attendance file normal
 * and schedule data, employee, employment-relation and position-relation data, and one holds scene
 * ids. The getters return the same set objects the instance holds, so a caller that adds to a
 * returned set changes what every other holder of this instance sees.
 */
package kd.wtc.wtbs.business.ruleengine;

import java.util.Set;

/**
 * Fields are package-private, so classes in kd.wtc.wtbs.business.ruleengine can read and replace
 * them without going through the accessors.
 */
public class RuleEngineQueryDto {

    /**
     * 已查询的考勤档案普通属性
     */
    Set<String> attFileAlreadyQueryNormalFields;

    /**
     * 已查询的考勤档案排班属性
     */
    Set<String> attFileAlreadyQueryScheduleFields;

    /**
     * 已查询的员工属性
     */
    Set<String> employeeAlreadyQueryFields;

    /**
     * 已查询的员工任职经历属性
     */
    Set<String> empEntRelAlreadyQueryFields;

    /**
     * 已查询的员工关联岗位属性
     */
    Set<String> empPosRelAlreadyQueryFields;

    /**
     * 场景Id集合
     */
    Set<Long> sceneIdSet;

    /**
     * Stores each argument reference as given, with no copy and no null check, so later changes to
     * a passed set show through this object.
     */
    public RuleEngineQueryDto(Set<String> attFileAlreadyQueryNormalFields,
                              Set<String> attFileAlreadyQueryScheduleFields,
                              Set<String> employeeAlreadyQueryFields,
                              Set<String> empEntRelAlreadyQueryFields,
                              Set<String> empPosRelAlreadyQueryFields,
                              Set<Long> sceneIdSet){
        this.attFileAlreadyQueryNormalFields = attFileAlreadyQueryNormalFields;
        this.attFileAlreadyQueryScheduleFields = attFileAlreadyQueryScheduleFields;
        this.employeeAlreadyQueryFields = employeeAlreadyQueryFields;
        this.empEntRelAlreadyQueryFields = empEntRelAlreadyQueryFields;
        this.empPosRelAlreadyQueryFields = empPosRelAlreadyQueryFields;
        this.sceneIdSet = sceneIdSet;
    }

    /**
     * Leaves every set null, so callers that use this form must call the setters before reading,
     * or guard against null.
     */
    public RuleEngineQueryDto() {
    }


    public Set<String> getAttFileAlreadyQueryNormalFields() {
        return attFileAlreadyQueryNormalFields;
    }

    /**
     * Each setter swaps the whole reference; it does not merge the new set with the one already
     * held.
     */
    public void setAttFileAlreadyQueryNormalFields(Set<String> attFileAlreadyQueryNormalFields) {
        this.attFileAlreadyQueryNormalFields = attFileAlreadyQueryNormalFields;
    }

    public Set<String> getAttFileAlreadyQueryScheduleFields() {
        return attFileAlreadyQueryScheduleFields;
    }

    public void setAttFileAlreadyQueryScheduleFields(Set<String> attFileAlreadyQueryScheduleFields) {
        this.attFileAlreadyQueryScheduleFields = attFileAlreadyQueryScheduleFields;
    }

    public Set<String> getEmployeeAlreadyQueryFields() {
        return employeeAlreadyQueryFields;
    }

    public void setEmployeeAlreadyQueryFields(Set<String> employeeAlreadyQueryFields) {
        this.employeeAlreadyQueryFields = employeeAlreadyQueryFields;
    }

    public Set<String> getEmpEntRelAlreadyQueryFields() {
        return empEntRelAlreadyQueryFields;
    }

    public void setEmpEntRelAlreadyQueryFields(Set<String> empEntRelAlreadyQueryFields) {
        this.empEntRelAlreadyQueryFields = empEntRelAlreadyQueryFields;
    }

    public Set<String> getEmpPosRelAlreadyQueryFields() {
        return empPosRelAlreadyQueryFields;
    }

    public void setEmpPosRelAlreadyQueryFields(Set<String> empPosRelAlreadyQueryFields) {
        this.empPosRelAlreadyQueryFields = empPosRelAlreadyQueryFields;
    }

    public Set<Long> getSceneIdSet() {
        return sceneIdSet;
    }

    public void setSceneIdSet(Set<Long> sceneIdSet) {
        this.sceneIdSet = sceneIdSet;
    }
}
