/*
 * One dated version of a admin-org that an employee's time model refers to: the time-sequence info
 * (version id, business id, dates) and the admin-org's name. AttendPersonServiceImpl builds it through
 * withTimeSeq(...).name(...).build().
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 行政组织版本信息
 */
public class AdminOrg extends AbstractTimeSeqVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    protected AdminOrg(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public static Builder withTimeSeq(TimeSeqInfoImpl timeSeqInfo) {
        return new Builder(new AdminOrg(timeSeqInfo));
    }

    public static class Builder {
        private AdminOrg target;

        protected Builder(AdminOrg target) {
            this.target = target;
        }

        public Builder name(String name) {
            this.target.name = name;
            return this;
        }

        public AdminOrg build() {
            AdminOrg built = this.target;
            this.target = null;
            return built;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
