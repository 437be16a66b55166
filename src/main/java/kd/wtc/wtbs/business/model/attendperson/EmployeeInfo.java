/*
 * Gathers everything loaded for one employee into a single holder: the employee's time-sequenced
 * basic record, the employment-relation timeline, and Long-keyed maps of assignment, job,
 * termination, seniority, position and trial-period data, plus lists of stages and fertility
 * records. It contains no logic, so every field stays null until a loader sets it, and nothing
 * checks that the maps share the same keys. initSuccess and exceptionType record how loading went,
 * which lets a failed load still return an object. Two pairs of accessors read and write the same
 * fields, as noted below.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.timeline.TimeLineInterruptNonOverlap;
import kd.wtc.wtbs.business.timeline.TimeLineNonOverlap;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

/**
 * 人员基本信息
 */
public class EmployeeInfo implements Serializable {
    private static final long serialVersionUID = 1037281182256211314L;

    /**
     * 雇员id
     */
    private Long employeeId;

    /**
     * 雇员基本信息
     */
    private TimeSeqBo<Employee> employeeTimeSeqBo;

    /**
     * 雇员中间表
     */
    private TimeLineNonOverlap<EmpEntRel> empEntRel;

    /**
     * 任职经历
     */
    private Map<Long, TimeLineNonOverlap<AssignmentMag>> assignmentMagMap;

    /**
     * 试用期
     */
    private Map<Long, TrialPeriod> trialPeriodMagMap;

    /**
     * 试用期List
     */
    private Map<Long, List<TrialPeriod>> trialPeriodMagListMap;

    /**
     * 雇员阶段信息
     */
    private List<EmpStage> empStageList;

    /**
     * 雇员职务信息
     */
    private Map<Long, TimeLineInterruptNonOverlap<EmpJobRel>> empJobRelMap;

    /**
     * 雇员离职信息
     */
    private Map<Long, TimeLineInterruptNonOverlap<Termination>> terminationTimelineMap;

    /**
     * 岗位任职经历信息(timeline)
     */
    @Deprecated
    private Map<Long, TimeLineInterruptNonOverlap<EmpPosOrgRel>> empPosOrgRelMap;

    /**
     * 岗位任职经历信息
     */
    private Map<Long, EmpPosOrgRel> empPosOrgRel;

    /**
     * 司龄
     */
    private Map<Long, TimeLineInterruptNonOverlap<Perserlen>> perserlenTimeLineMap;

    /**
     * 雇员生育信息
     */
    private List<FertilityInfo> fertilityInfoList;

    /**
     * 初始化是否成功
     */
    private Boolean initSuccess;

    /**
     * 异常类型
     */
    private String exceptionType;

    /**
     * Leaves every field null, including initSuccess, so unboxing getInitSuccess() directly into a
     * boolean throws NullPointerException.
     */
    public EmployeeInfo() {
    }

    /**
     * Sets only the outcome flag. For example, new EmployeeInfo(false) carries no employee data,
     * and exceptionType can be set afterwards to give the reason.
     */
    public EmployeeInfo(Boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    /**
     * getEmployee/setEmployee and getEmployeeTimeSeqBo/setEmployeeTimeSeqBo share the
     * employeeTimeSeqBo field, so a value written through either pair is seen by both.
     */
    public TimeSeqBo<Employee> getEmployee() {
        return employeeTimeSeqBo;
    }

    public void setEmployee(TimeSeqBo<Employee> employeeTimeSeqBo) {
        this.employeeTimeSeqBo = employeeTimeSeqBo;
    }

    /**
     * Despite the Map in its name, this returns the single empEntRel timeline, which is the same
     * field that getEmpEntRel/setEmpEntRel use.
     */
    public TimeLineNonOverlap<EmpEntRel> getEmpEntRelMap() {
        return empEntRel;
    }

    public void setEmpEntRelMap(TimeLineNonOverlap<EmpEntRel> empEntRel) {
        this.empEntRel = empEntRel;
    }

    public Map<Long, TimeLineNonOverlap<AssignmentMag>> getAssignmentMagMap() {
        return assignmentMagMap;
    }

    public void setAssignmentMagMap(Map<Long, TimeLineNonOverlap<AssignmentMag>> assignmentMagMap) {
        this.assignmentMagMap = assignmentMagMap;
    }

    public Boolean getInitSuccess() {
        return initSuccess;
    }

    public void setInitSuccess(Boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    /**
     * trialPeriodMagMap holds one TrialPeriod per key, and trialPeriodMagListMap holds a list per
     * key. They are set independently, so nothing keeps the single entry in step with the list.
     */
    public void setTrialPeriodMagMap(Map<Long, TrialPeriod> trialPeriodMagMap) {
        this.trialPeriodMagMap = trialPeriodMagMap;
    }

    public Map<Long, TrialPeriod> getTrialPeriodMagMap() {
        return trialPeriodMagMap;
    }

    public Map<Long, List<TrialPeriod>> getTrialPeriodMagListMap() {
        return trialPeriodMagListMap;
    }

    public void setTrialPeriodMagListMap(Map<Long, List<TrialPeriod>> trialPeriodMagListMap) {
        this.trialPeriodMagListMap = trialPeriodMagListMap;
    }

    public List<EmpStage> getEmpStageList() {
        return empStageList;
    }

    public void setEmpStageList(List<EmpStage> empStageList) {
        this.empStageList = empStageList;
    }

    public Map<Long, TimeLineInterruptNonOverlap<EmpJobRel>> getEmpJobRelMap() {
        return empJobRelMap;
    }

    public void setEmpJobRelMap(Map<Long, TimeLineInterruptNonOverlap<EmpJobRel>> empJobRelMap) {
        this.empJobRelMap = empJobRelMap;
    }


    public Map<Long, TimeLineInterruptNonOverlap<Termination>> getTerminationTimelineMap() {
        return terminationTimelineMap;
    }

    public void setTerminationTimelineMap(Map<Long, TimeLineInterruptNonOverlap<Termination>> terminationTimelineMap) {
        this.terminationTimelineMap = terminationTimelineMap;
    }

    public TimeSeqBo<Employee> getEmployeeTimeSeqBo() {
        return employeeTimeSeqBo;
    }

    public void setEmployeeTimeSeqBo(TimeSeqBo<Employee> employeeTimeSeqBo) {
        this.employeeTimeSeqBo = employeeTimeSeqBo;
    }

    public TimeLineNonOverlap<EmpEntRel> getEmpEntRel() {
        return empEntRel;
    }

    public void setEmpEntRel(TimeLineNonOverlap<EmpEntRel> empEntRel) {
        this.empEntRel = empEntRel;
    }

    /**
     * Holds one EmpPosOrgRel per key. It is separate from the deprecated timeline map below, and
     * setting one does not fill the other.
     */
    public Map<Long, EmpPosOrgRel> getEmpPosOrgRel() {
        return empPosOrgRel;
    }

    public void setEmpPosOrgRel(Map<Long, EmpPosOrgRel> empPosOrgRel) {
        this.empPosOrgRel = empPosOrgRel;
    }

    /**
     * Keeps the deprecated timeline form of position relations. New code reads empPosOrgRel
     * instead.
     */
    @Deprecated
    public Map<Long, TimeLineInterruptNonOverlap<EmpPosOrgRel>> getEmpPosOrgRelMap() {
        return empPosOrgRelMap;
    }

    @Deprecated
    public void setEmpPosOrgRelMap(Map<Long, TimeLineInterruptNonOverlap<EmpPosOrgRel>> empPosOrgRelMap) {
        this.empPosOrgRelMap = empPosOrgRelMap;
    }

    public Map<Long, TimeLineInterruptNonOverlap<Perserlen>> getPerserlenTimeLineMap() {
        return perserlenTimeLineMap;
    }

    public void setPerserlenTimeLineMap(Map<Long, TimeLineInterruptNonOverlap<Perserlen>> perserlenTimeLineMap) {
        this.perserlenTimeLineMap = perserlenTimeLineMap;
    }

    public List<FertilityInfo>    getFertilityInfoList() {
        return fertilityInfoList;
    }

    public void setFertilityInfoList(List<FertilityInfo> fertilityInfoList) {
        this.fertilityInfoList = fertilityInfoList;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    /**
     * employeeId is stored on its own, and nothing here checks it against the Employee records in
     * employeeTimeSeqBo.
     */
    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }
}
