/*
 * One dated version of an org, company, position or job that an employee's time model refers to:
 * the time-sequence info (version id, business id, dates) and its name. AttendPersonServiceImpl
 * builds each through withTimeSeq(...).name(...).build().
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public abstract class NamedTimeSeqVersion extends AbstractTimeSeqVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    protected NamedTimeSeqVersion(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class Builder<T extends NamedTimeSeqVersion> {
        private T target;

        protected Builder(T target) {
            this.target = target;
        }

        public Builder<T> name(String name) {
            this.target.setName(name);
            return this;
        }

        public T build() {
            T built = this.target;
            this.target = null;
            return built;
        }
    }
}
