/*
 * Holds one detail record of a calculation task. It keeps the task and sub-task ids, the employee
 * id, the attendance file, tag and organisational ids, the realCalStartDate and realCalEndDate
 * dates, a WTCTaskDetailStatus, and an exception code and text. It is a plain Serializable bean
 * with a getter and setter per field and no checks, so callers decide which values get filled. Its
 * toString gives a one-line dump of every field.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;

public class WTCCalTaskDetailEntity implements Serializable {
  /**
   * The fixed serialVersionUID keeps earlier serialized instances readable after the class is
   * edited. Fields added later load from old streams with their default values.
   */
  private static final long serialVersionUID = -5624756418852451105L;
  /**
   * Every id is a primitive long, so an unset id reads as 0 rather than null. Code that must tell
   * "not set" apart from a real id has to test for 0.
   */
  private long id;
  private long taskId;
  private long subTaskId;
  private long employeeId;
  private long attFileId;
  private long attFileBoId;
  private long attTagId;
  private long positionId;
  private long jobId;
  private long companyId;
  private long adminOrgId;
  private long agreedLocationId;
  private long orgId;
  private long affiliateAdminOrgId;
  private long empGroupId;
  private long dependencyId;
  private long workplaceId;

  /**
   * The dates, the status and the exception fields are references that stay null until set, and
   * toString prints them as the text null.
   */
  private Date realCalStartDate;
  private Date realCalEndDate;
  /**
   * The status is stored as the enum value itself rather than as a code.
   */
  private WTCTaskDetailStatus taskDetailState;
  private String exCode;
  private String exInfo;

  /**
   * Leaves every field at its default; values are filled only through the setters.
   */
  public WTCCalTaskDetailEntity() {
  }

  public long getId() {
    return this.id;
  }

  /**
   * Setters store the value as given with no validation, so any long, including a negative or
   * repeated id, is accepted.
   */
  public void setId(final long id) {
    this.id = id;
  }

  public long getTaskId() {
    return this.taskId;
  }

  public void setTaskId(final long taskId) {
    this.taskId = taskId;
  }

  public long getSubTaskId() {
    return this.subTaskId;
  }

  public void setSubTaskId(final long subTaskId) {
    this.subTaskId = subTaskId;
  }

  public long getEmployeeId() {
    return this.employeeId;
  }

  public void setEmployeeId(final long employeeId) {
    this.employeeId = employeeId;
  }

  public long getAttFileId() {
    return this.attFileId;
  }

  public void setAttFileId(final long attFileId) {
    this.attFileId = attFileId;
  }

  public long getAttFileBoId() {
    return this.attFileBoId;
  }

  public void setAttFileBoId(final long attFileBoId) {
    this.attFileBoId = attFileBoId;
  }

  public long getAttTagId() {
    return this.attTagId;
  }

  public void setAttTagId(final long attTagId) {
    this.attTagId = attTagId;
  }

  public long getPositionId() {
    return this.positionId;
  }

  public void setPositionId(final long positionId) {
    this.positionId = positionId;
  }

  public long getJobId() {
    return this.jobId;
  }

  public void setJobId(final long jobId) {
    this.jobId = jobId;
  }

  public long getCompanyId() {
    return this.companyId;
  }

  public void setCompanyId(final long companyId) {
    this.companyId = companyId;
  }

  public long getAdminOrgId() {
    return this.adminOrgId;
  }

  public void setAdminOrgId(final long adminOrgId) {
    this.adminOrgId = adminOrgId;
  }

  public long getAgreedLocationId() {
    return this.agreedLocationId;
  }

  public void setAgreedLocationId(final long agreedLocationId) {
    this.agreedLocationId = agreedLocationId;
  }

  public long getOrgId() {
    return this.orgId;
  }

  public void setOrgId(final long orgId) {
    this.orgId = orgId;
  }

  public long getAffiliateAdminOrgId() {
    return this.affiliateAdminOrgId;
  }

  public void setAffiliateAdminOrgId(final long affiliateAdminOrgId) {
    this.affiliateAdminOrgId = affiliateAdminOrgId;
  }

  public long getEmpGroupId() {
    return this.empGroupId;
  }

  public void setEmpGroupId(final long empGroupId) {
    this.empGroupId = empGroupId;
  }

  public long getDependencyId() {
    return this.dependencyId;
  }

  public void setDependencyId(final long dependencyId) {
    this.dependencyId = dependencyId;
  }

  public long getWorkplaceId() {
    return this.workplaceId;
  }

  public void setWorkplaceId(final long workplaceId) {
    this.workplaceId = workplaceId;
  }

  public Date getRealCalStartDate() {
    return this.realCalStartDate;
  }

  public void setRealCalStartDate(final Date realCalStartDate) {
    this.realCalStartDate = realCalStartDate;
  }

  public Date getRealCalEndDate() {
    return this.realCalEndDate;
  }

  public void setRealCalEndDate(final Date realCalEndDate) {
    this.realCalEndDate = realCalEndDate;
  }

  public WTCTaskDetailStatus getTaskDetailState() {
    return this.taskDetailState;
  }

  public void setTaskDetailState(final WTCTaskDetailStatus taskDetailState) {
    this.taskDetailState = taskDetailState;
  }

  public String getExCode() {
    return this.exCode;
  }

  public void setExCode(final String exCode) {
    this.exCode = exCode;
  }

  public String getExInfo() {
    return this.exInfo;
  }

  public void setExInfo(final String exInfo) {
    this.exInfo = exInfo;
  }

  @Override
  public String toString() {
    // The employee id is printed under the label attPersonId, not employeeId, so log searches for
    // it must use that key. exCode and exInfo are wrapped in single quotes to mark where their
    // text starts and ends.
    return "WTCCalTaskDetailEntity{" +
        "id=" + id +
        ", taskId=" + taskId +
        ", subTaskId=" + subTaskId +
        ", attPersonId=" + employeeId +
        ", attFileId=" + attFileId +
        ", attFileBoId=" + attFileBoId +
        ", attTagId=" + attTagId +
        ", positionId=" + positionId +
        ", jobId=" + jobId +
        ", companyId=" + companyId +
        ", adminOrgId=" + adminOrgId +
        ", agreedLocationId=" + agreedLocationId +
        ", orgId=" + orgId +
        ", affiliateAdminOrgId=" + affiliateAdminOrgId +
        ", empGroupId=" + empGroupId +
        ", dependencyId=" + dependencyId +
        ", workplaceId=" + workplaceId +
        ", realCalStartDate=" + realCalStartDate +
        ", realCalEndDate=" + realCalEndDate +
        ", taskDetailState=" + taskDetailState +
        ", exCode='" + exCode + '\'' +
        ", exInfo='" + exInfo + '\'' +
        '}';
  }
}
