/*
 * One dated version of a job that an employee's time model refers to: the time-sequence info
 * (version id, business id, dates) and the job's name. AttendPersonServiceImpl builds it through
 * withTimeSeq(...).name(...).build().
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 职位版本信息
 */
public class Job extends AbstractTimeSeqVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    protected Job(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public static Builder withTimeSeq(TimeSeqInfoImpl timeSeqInfo) {
        return new Builder(new Job(timeSeqInfo));
    }

    public static class Builder {
        private Job target;

        protected Builder(Job target) {
            this.target = target;
        }

        public Builder name(String name) {
            this.target.name = name;
            return this;
        }

        public Job build() {
            Job built = this.target;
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
