/*
 * Represents one time-line slice of a person's job relation: job, job level and grade, HR job,
 * company, admin organisation, position, HRBU, job class, family and sequence, length of service,
 * and the start and end dates. Every field is filled only through the Builder returned by
 * withTimeSeq. There are no setters, so a built instance keeps the values the builder wrote.
 * Fields never passed to the builder remain null, so readers must allow null from each getter.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;

/**
 * <h1/>人员任职关系
 */
public class EmpJobRel extends AbstractTimeLineInfo implements Serializable {

    private static final long serialVersionUID = -7604590279975103939L;

    /**
     * 职位
     */
    private Long              job;

    /**
     * 职级
     */
    private Long              jobLevel;

    /**
     * 职等
     */
    private Long              jobGrade;

    /**
     * HR职务
     */
    private Long              jobHr;

    /**
     * 开始日期
     */
    private Date              startDate;

    /**
     * 结束日期
     */
    private Date              endDate;

    /**
     * 公司
     */
    private Long              company;

    /**
     * 行政组织
     */
    private Long              adminOrg;

    /**
     * 岗位
     */
    private Long              position;

    /**
     * 司龄
     */
    private Long              jobLength;

    /**
     * HRBU
     */
    private Long              hrBu;

    /**
     * 岗位分类
     */
    private Long              jobClass;

    /**
     * 职位族
     */
    private Long              jobFamily;

    /**
     * 职位序列
     */
    private Long              jobSeq;

    /**
     * Protected constructor: the time-line data goes straight to AbstractTimeLineInfo, and all
     * other fields start null until the builder writes them.
     */
    protected EmpJobRel(TimeLineInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    /**
     * Entry point for creating instances: call the field methods in any order, then call build
     * once. Calling a field method twice keeps the last value.
     */
    public static Builder withTimeSeq(TimeLineInfo timeSeqEntity) {
        return new Builder(new EmpJobRel(timeSeqEntity));
    }

    /**
     * Writes directly into the private fields of the object it wraps, which works because a nested
     * class can reach its enclosing class's private members.
     */
    public static class Builder {

        private EmpJobRel empJobRel;

        protected Builder(EmpJobRel empJobRel) {
            this.empJobRel = empJobRel;
        }

        public Builder job(Long job) {
            this.empJobRel.job = job;
            return this;
        }

        public Builder jobLevel(Long jobLevel) {
            this.empJobRel.jobLevel = jobLevel;
            return this;
        }

        public Builder jobGrade(Long jobGrade) {
            this.empJobRel.jobGrade = jobGrade;
            return this;
        }

        public Builder jobHr(Long jobHr) {
            this.empJobRel.jobHr = jobHr;
            return this;
        }

        /**
         * The Date is stored by reference with no check against endDate or null, so changing the
         * passed object later changes this relation too.
         */
        public Builder startDate(Date startDate) {
            this.empJobRel.startDate = startDate;
            return this;
        }

        public Builder endDate(Date endDate) {
            this.empJobRel.endDate = endDate;
            return this;
        }

        public Builder company(Long company) {
            this.empJobRel.company = company;
            return this;
        }

        public Builder adminOrg(Long adminOrg) {
            this.empJobRel.adminOrg = adminOrg;
            return this;
        }

        public Builder position(Long position) {
            this.empJobRel.position = position;
            return this;
        }

        public Builder jobLength(Long jobLength) {
            this.empJobRel.jobLength = jobLength;
            return this;
        }

        public Builder hrBu(Long hrBu) {
            this.empJobRel.hrBu = hrBu;
            return this;
        }

        public Builder jobClass(Long jobClass) {
            this.empJobRel.jobClass = jobClass;
            return this;
        }

        public Builder jobFamily(Long jobFamily) {
            this.empJobRel.jobFamily = jobFamily;
            return this;
        }

        public Builder jobSeq(Long jobSeq) {
            this.empJobRel.jobSeq = jobSeq;
            return this;
        }

        public EmpJobRel build() {
            // After this the builder holds null, so a second build returns null and further field
            // calls throw NullPointerException.
            EmpJobRel tmp = empJobRel;
            empJobRel = null;
            return tmp;
        }

    }

    public Long getJob() {
        return job;
    }

    public Long getJobLevel() {
        return jobLevel;
    }

    public Long getJobGrade() {
        return jobGrade;
    }

    public Long getJobHr() {
        return jobHr;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this object's start
     * date.
     */
    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getCompany() {
        return company;
    }

    public Long getAdminOrg() {
        return adminOrg;
    }
    public Long getPosition() {
        return position;
    }

    public Long getJobLength() {
        return jobLength;
    }

    public Long getHrBu() {
        return hrBu;
    }

    public Long getJobClass() {
        return jobClass;
    }

    public Long getJobFamily() {
        return jobFamily;
    }

    public Long getJobSeq() {
        return jobSeq;
    }

    /**
     * Lists all fourteen declared fields but none of the inherited time-line data, such as the id.
     */
    @Override
    public String toString() {
        return "EmpJobRel{" +
               ", jobLevel=" + jobLevel + ", jobGrade=" + jobGrade
               + ", jobHr=" + jobHr + ", startDate=" + startDate + ", endDate="
               + endDate + ", company=" + company + ", adminOrg=" + adminOrg
               + ", job=" + job + ", position=" + position + ", jobLength="
               + jobLength + ", hrBu=" + hrBu + ", jobClass=" + jobClass
               + ", jobFamily=" + jobFamily + ", jobSeq=" + jobSeq + '}';
    }
}
