/*
 * One dated version of a position that an employee's time model refers to: the time-sequence info
 * (version id, business id, dates) and the position's name. AttendPersonServiceImpl builds it through
 * withTimeSeq(...).name(...).build().
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 岗位版本信息
 */
public class Position extends AbstractTimeSeqVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    protected Position(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public static Builder withTimeSeq(TimeSeqInfoImpl timeSeqInfo) {
        return new Builder(new Position(timeSeqInfo));
    }

    public static class Builder {
        private Position target;

        protected Builder(Position target) {
            this.target = target;
        }

        public Builder name(String name) {
            this.target.name = name;
            return this;
        }

        public Position build() {
            Position built = this.target;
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
