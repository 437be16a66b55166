/*
 * Carries one supervisor record: the employee and admin-org BO ids plus the effective and expiry
 * dates of that relationship. WTCOrgQuerySupport fills one instance per query row and groups the
 * instances by getEmployeeBoId.
 */
package kd.wtc.wtbs.business.org;

import java.util.Date;

/**
 * 主管dto.
 *
 */
public class ChargePersonDto {
    /**
     * 人员id
     */
    private long employeeBoId;
    /**
     * 行政组织id
     */
    private long adminOrgBoId;
    /**
     * 失效日期
     */
    private Date expirationDate;
    /**
     * 生效日期
     */
    private Date effectDate;

    public long getAdminOrgBoId() {
        return adminOrgBoId;
    }

    public void setAdminOrgBoId(long adminOrgBoId) {
        this.adminOrgBoId = adminOrgBoId;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    /**
     * The ids are primitives, so an unset id reads as 0 rather than null, while the dates stay
     * null until set.
     */
    public long getEmployeeBoId() {
        return employeeBoId;
    }

    public void setEmployeeBoId(long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }
}
