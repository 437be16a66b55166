/*
 * Holds the display data for an attendance file's header card: personal details, labour relation,
 * status fields and assignment names, plus lists of direct supervisors and department managers.
 * Callers fill it through setters and read it through getters. Most string getters pass their
 * field through WTCStringUtils.toStr on the way out, while the setters store values unchanged. The
 * two list getters never return null, and the nested supervisor and manager types share one set of
 * fields.
 */
package kd.wtc.wtbs.business.attfile.dto;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 考勤档案头像卡DTO
 *
 */
public class AttFileHeaderDto {

    //考勤档案姓名
    private String textName;
    /**
     * Unlike the other string fields, number is returned by getNumber as stored, without passing
     * through WTCStringUtils.toStr, so callers see exactly what was set.
     */
    private String number;
    private String empNumber;
    //性别
    private String genderName;
    //用工关系
    private String laborRelTypeName;
    //在职状态
    private String laborRelStatusName;
    //头像
    private String headSculpture;
    //同意工作地点
    private String agreedLocationName;
    //任职经历公司名称
    private String companyName;
    //任职经历岗位名称
    private String positionName;
    //任职经历职位名称
    private String jobName;
    //任职经历组织名称
    private String orgName;
    //任职经历行政组织名称
    private String adminOrgName;
    //任职经历工作地点名称
    private String hrWorkPlaceName;
    //任职经历岗位类型名称
    private String posTypeName;
    //国籍名称
    private String nationalityName;
    //附属行政组织名称
    private String affiliateAdminOrgName;
    //Dependency名称
    private String dependencyName;
    //考勤档案使用状态
    private String attStatus;
    //考勤档案可用状态
    private String usableStatus;
    //直接上级信息
    private List<DirectSupervisor> directSupervisors;
    //部门经理信息
    private List<DepartmentManager> departmentManagers;


    /**
     * Every string getter except getNumber routes its field through WTCStringUtils.toStr, so what
     * a caller reads may differ from what the setter stored; the setters do no conversion.
     */
    public String getTextName() {
        return WTCStringUtils.toStr(textName);
    }

    public void setTextName(String textName) {
        this.textName = textName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEmpNumber() {
        return WTCStringUtils.toStr(empNumber);
    }

    public void setEmpNumber(String empNumber) {
        this.empNumber = empNumber;
    }

    public String getGenderName() {
        return WTCStringUtils.toStr(genderName);
    }

    public void setGenderName(String genderName) {
        this.genderName = genderName;
    }

    public String getLaborRelTypeName() {
        return WTCStringUtils.toStr(laborRelTypeName);
    }

    public void setLaborRelTypeName(String laborRelTypeName) {
        this.laborRelTypeName = laborRelTypeName;
    }

    public String getLaborRelStatusName() {
        return WTCStringUtils.toStr(laborRelStatusName);
    }

    public void setLaborRelStatusName(String laborRelStatusName) {
        this.laborRelStatusName = laborRelStatusName;
    }

    public String getHeadSculpture() {
        return WTCStringUtils.toStr(headSculpture);
    }

    public void setHeadSculpture(String headSculpture) {
        this.headSculpture = headSculpture;
    }

    public String getAgreedLocationName() {
        return WTCStringUtils.toStr(agreedLocationName);
    }

    public void setAgreedLocationName(String agreedLocationName) {
        this.agreedLocationName = agreedLocationName;
    }

    public String getCompanyName() {
        return WTCStringUtils.toStr(companyName);
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPositionName() {
        return WTCStringUtils.toStr(positionName);
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getJobName() {
        return WTCStringUtils.toStr(jobName);
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getOrgName() {
        return WTCStringUtils.toStr(orgName);
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getAdminOrgName() {
        return WTCStringUtils.toStr(adminOrgName);
    }

    public void setAdminOrgName(String adminOrgName) {
        this.adminOrgName = adminOrgName;
    }

    public String getHrWorkPlaceName() {
        return WTCStringUtils.toStr(hrWorkPlaceName);
    }

    public void setHrWorkPlaceName(String hrWorkPlaceName) {
        this.hrWorkPlaceName = hrWorkPlaceName;
    }

    public String getPosTypeName() {
        return WTCStringUtils.toStr(posTypeName);
    }

    public void setPosTypeName(String posTypeName) {
        this.posTypeName = posTypeName;
    }

    public String getNationalityName() {
        return WTCStringUtils.toStr(nationalityName);
    }

    public void setNationalityName(String nationalityName) {
        this.nationalityName = nationalityName;
    }

    public String getAffiliateAdminOrgName() {
        return WTCStringUtils.toStr(affiliateAdminOrgName);
    }

    public void setAffiliateAdminOrgName(String affiliateAdminOrgName) {
        this.affiliateAdminOrgName = affiliateAdminOrgName;
    }

    public String getDependencyName() {
        return WTCStringUtils.toStr(dependencyName);
    }

    public void setDependencyName(String dependencyName) {
        this.dependencyName = dependencyName;
    }

    public String getAttStatus() {
        return WTCStringUtils.toStr(attStatus);
    }

    public void setAttStatus(String attStatus) {
        this.attStatus = attStatus;
    }

    public String getUsableStatus() {
        return WTCStringUtils.toStr(usableStatus);
    }

    public void setUsableStatus(String usableStatus) {
        this.usableStatus = usableStatus;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this DTO; when
     * no list was set it returns the immutable Collections.emptyList(), on which add throws
     * UnsupportedOperationException, so set a list before adding entries.
     */
    public List<DirectSupervisor> getDirectSupervisors() {
        return directSupervisors == null ? Collections.emptyList() : directSupervisors;
    }

    public void setDirectSupervisors(List<DirectSupervisor> directSupervisors) {
        this.directSupervisors = directSupervisors;
    }

    /**
     * Same rule as getDirectSupervisors: the stored list is returned as is, and an unset field
     * yields the immutable empty list rather than null.
     */
    public List<DepartmentManager> getDepartmentManagers() {
        return departmentManagers == null ? Collections.emptyList() : departmentManagers;
    }

    public void setDepartmentManagers(List<DepartmentManager> departmentManagers) {
        this.departmentManagers = departmentManagers;
    }


    /**
     * Mutable holder for one person's id, name and head sculpture value; unlike the outer DTO, its
     * getters return the raw fields with no WTCStringUtils.toStr conversion.
     */
    public static class DirectSupervisor {
        private long id;
        private String name;
        private String headSculpture;

        /**
         * This is the only constructor, so an instance always starts with all three values
         * supplied; there is no no-argument constructor.
         */
        public DirectSupervisor(long id, String name, String headSculpture) {
            this.id = id;
            this.name = name;
            this.headSculpture = headSculpture;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHeadSculpture() {
            return headSculpture;
        }

        public void setHeadSculpture(String headSculpture) {
            this.headSculpture = headSculpture;
        }
    }


    /**
     * Adds no fields or behaviour and reuses all accessors of DirectSupervisor; because it is a
     * subclass, a List<DirectSupervisor> can hold managers, but the departmentManagers list
     * accepts only this type.
     */
    public static class DepartmentManager extends DirectSupervisor {
        public DepartmentManager(long id, String name, String headSculpture) {
            super(id, name, headSculpture);
        }
    }
}
