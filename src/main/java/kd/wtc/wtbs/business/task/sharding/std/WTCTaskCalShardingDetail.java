/*
 * A serializable value object that carries the id keys of one logical item in a sharded
 * calculation task, such as archive, employee, position, organisation, workplace and grouping ids.
 * It has plain getters and setters and a toString that prints every field. It holds no logic, so
 * any field never set reads back as 0.
 */
package kd.wtc.wtbs.business.task.sharding.std;

import java.io.Serializable;

/**
 * 计算任务分片逻辑项对象详情
 */
public class WTCTaskCalShardingDetail implements Serializable {

    /**
     * A fixed version id lets instances serialized before a recompile still deserialize, as long
     * as the field list stays compatible.
     */
    private static final long serialVersionUID = 434073049651713010L;

    /**
     * All ids are primitive longs, so "no value" cannot be told apart from an explicit 0 and null
     * can never be stored.
     */
    private long attFileBoId;
    private long attFileId;
    private long employeeId;
    private long attTagId;
    private long positionId;
    private long jobId;
    private long companyId;
    private long adminOrgId;
    private long agreedWorkplaceId;
    private long orgId;
    private long affiliateAdminOrgId;
    private long empGroupId;
    private long dependencyId;
    private long workplaceId;

    /**
     * Getters and setters only copy the long value, with no checks for range, zero or duplicates.
     */
    public long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getAttTagId() {
        return attTagId;
    }

    public void setAttTagId(long attTagId) {
        this.attTagId = attTagId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public void setAgreedWorkplaceId(long agreedWorkplaceId) {
        this.agreedWorkplaceId = agreedWorkplaceId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setAffiliateAdminOrgId(long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public void setEmpGroupId(long empGroupId) {
        this.empGroupId = empGroupId;
    }

    public void setDependencyId(long dependencyId) {
        this.dependencyId = dependencyId;
    }

    public void setWorkplaceId(long workplaceId) {
        this.workplaceId = workplaceId;
    }

    public long getPositionId() {
        return positionId;
    }

    public long getJobId() {
        return jobId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public long getAgreedWorkplaceId() {
        return agreedWorkplaceId;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public long getEmpGroupId() {
        return empGroupId;
    }

    public long getDependencyId() {
        return dependencyId;
    }

    public long getWorkplaceId() {
        return workplaceId;
    }

    @Override
    public String toString() {
        // Every field is printed in declaration order, whether or not it was ever set, which makes
        // unset ids show as 0 in logs.
        return "WTCTaskCalShardingDetail{" +
                "attFileBoId=" + attFileBoId +
                ", attFileId=" + attFileId +
                ", employeeId=" + employeeId +
                ", attTagId=" + attTagId +
                ", positionId=" + positionId +
                ", jobId=" + jobId +
                ", companyId=" + companyId +
                ", adminOrgId=" + adminOrgId +
                ", agreedWorkplaceId=" + agreedWorkplaceId +
                ", orgId=" + orgId +
                ", affiliateAdminOrgId=" + affiliateAdminOrgId +
                ", empGroupId=" + empGroupId +
                ", dependencyId=" + dependencyId +
                ", workplaceId=" + workplaceId +
                '}';
    }
}
